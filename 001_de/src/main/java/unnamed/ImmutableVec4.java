/*
 * Snapshots x, y, z and w of another homogeneous 3D point when constructed. The values are
 * primitives in final fields, so the copy is unaffected by later changes to the source and getCopy
 * can return this instance.
 */
package unnamed;

/**
 * An immutable copy of {@link Point3DHomogeneous} coordinates.
 *
 */
public final class ImmutableVec4 implements Point3DHomogeneous {
    private final double x;
    private final double y;
    private final double z;
    private final double w;

    public ImmutableVec4(Point3DHomogeneous other) {
        this.x = other.getX();
        this.y = other.getY();
        this.z = other.getZ();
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
    public double getZ() {
        return z;
    }

    @Override
    public double getW() {
        return w;
    }

    @Override
    public Point3DHomogeneous getCopy() {
        return this;
    }

    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X: return x;
            case Y: return y;
            case Z: return z;
            case W: return w;
            // Reached only by Coord constants other than X, Y, Z and W, which read as 0; a null
            // coord throws NullPointerException at the switch.
            default:return 0;
        }
    }
}
