package unnamed;

/**
 * Interface for objects, that contain coordinates.
 */
public interface HasCoordinates {
    /**
     * Access the value of the coordinate along the given axis.
     *
     * @param u the coordinate axis, e.g. {@code Coord.Y}
     * @return the coordinate value
     */
    double getCoordinate(Coord u);
}
