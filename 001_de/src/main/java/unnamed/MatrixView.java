package unnamed;

/**
 * Coordinates that can be changed one axis at a time.
 */
public interface MatrixView {
    /**
     * Set the value of the coordinate along the given axis.
     *
     * @param u the coordinate axis, e.g. {@code Coord.Y}
     * @param value the new coordinate value
     */
    void setCoordinate(Coord u, double value);
}
