package unnamed;

/**
 * Base interface for points in 3d space.
 */
public interface Coords3D
        extends Coords2D {
    /**
     * Equality check for 3d points/vectors.
     */
    Equality<Coords3D> COMPARATOR2 = new Point3EqualityComparator();

    /**
     * Returns the Z coordinate of this point as a precise double value.
     *
     * @return the Z coordinate as a double
     */
    double getZ();
}
