package unnamed;

import java.io.Serializable;

/**
 * Base interface for points in 2d space.
 */
public interface Coords2D
        extends Serializable, HasCoordinates {
    /**
     * Equality check for 2d points/vectors.
     */
    Equality<Coords2D> COMPARATOR = new Point2EqualityComparator();

    /**
     * Returns the X coordinate of this point as a precise double value.
     *
     * @return the X coordinate as a double
     */
    double getX();

    /**
     * Returns the Y coordinate of this point as a precise double value.
     *
     * @return the Y coordinate as a double
     */
    double getY();

    /**
     * Checks that this point contains only finite values.
     *
     * @return true if both the X and Y coordinates are finite
     */
    boolean isFinite();
}
