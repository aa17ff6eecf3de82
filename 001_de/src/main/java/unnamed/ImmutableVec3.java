/*
 * Snapshots the x, y and w of another homogeneous 2D point at construction, so later changes to
 * the source do not show here. Because nothing can change, getCopy returns this same instance.
 */
package unnamed;

/**
 * An immutable copy of {@link Point2DHomogeneous} coordinates.
 *
 */
public final class ImmutableVec3 implements Point2DHomogeneous {
    private final double x;
    private final double y;
    private final double w;

    public ImmutableVec3(Point2DHomogeneous other) {
        this.x = other.getX();
        this.y = other.getY();
        this.w = other.getW();
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getW() {
        return w;
    }

    @Override
    public Point2DHomogeneous getCopy() {
        return this;
    }

    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X: return x;
            case Y: return y;
            case W: return w;
            // Any other coordinate, such as Z, reads as 0; a null coord throws
            // NullPointerException at the switch.
            default:return 0;
        }
    }
}
