package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;

/**
 * Axis-aligned bounds in 3D space, defined by a minimal and a maximal corner.
 * Bounds which enclose nothing are invalid; most methods throw an {@link InvalidBoundsError} for them.
 */
public interface Bounds3D
{
    /** Invalid bounds, enclosing nothing. */
    Bounds3D INVALID = new Bounds3D()
    {
        // The corner getters of INVALID always throw, so every default reading a coordinate throws
        // too; only methods that test isValid() first avoid this.
        @Override
        @NotNull
        public IPoint3D getMinimalCorner()
        {
            throw new InvalidBoundsError();
        }

        @Override
        @NotNull
        public IPoint3D getMaximalCorner()
        {
            throw new InvalidBoundsError();
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public String toString()
        {
            return "{Bounds3D: <INVALID>}";
        }
    };

    /**
     * @return the corner with the minimal coordinates
     * @throws InvalidBoundsError if these bounds are invalid
     */
    @NotNull
    IPoint3D getMinimalCorner();

    /**
     * @return the corner with the maximal coordinates
     * @throws InvalidBoundsError if these bounds are invalid
     */
    @NotNull
    IPoint3D getMaximalCorner();

    /** @return {@code true} if these bounds enclose anything */
    boolean isValid();

    default double getMinimalX()
    {
        return getMinimalCorner().getX();
    }

    default double getMinimalY()
    {
        return getMinimalCorner().getY();
    }

    default double getMinimalZ()
    {
        return getMinimalCorner().getZ();
    }

    default double getMaximalX()
    {
        return getMaximalCorner().getX();
    }

    default double getMaximalY()
    {
        return getMaximalCorner().getY();
    }

    default double getMaximalZ()
    {
        return getMaximalCorner().getZ();
    }

    /** @return the center of these bounds */
    @NotNull
    default IPoint3D getCenter()
    {
        return new ImmutablePoint3D(getCenterX(), getCenterY(), getCenterZ());
    }

    default double getCenterX()
    {
        return 0.5 * (getMinimalX() + getMaximalX());
    }

    default double getCenterY()
    {
        return 0.5 * (getMinimalY() + getMaximalY());
    }

    default double getCenterZ()
    {
        return 0.5 * (getMinimalZ() + getMaximalZ());
    }

    /** @return the vector from the minimal to the maximal corner */
    @NotNull
    default IVector3D getExtent()
    {
        return new ImmutableVector3D(getWidth(), getHeight(), getDepth());
    }

    default double getWidth()
    {
        return getMaximalX() - getMinimalX();
    }

    default double getHeight()
    {
        return getMaximalY() - getMinimalY();
    }

    default double getDepth()
    {
        return getMaximalZ() - getMinimalZ();
    }

    /** @return the length of the diagonal */
    default double getDiameter()
    {
        final double w = getWidth();
        final double h = getHeight();
        final double d = getDepth();
        // Width 1, height 2 and depth 2 give sqrt(1 + 4 + 4) = 3.
        return Math.sqrt(w * w + h * h + d * d);
    }

    /** @return the radius of the sphere around the center which encloses these bounds */
    default double getRadius()
    {
        // This is the sphere through all eight corners; for the 1, 2, 2 box the radius is 1.5.
        return 0.5 * getDiameter();
    }

    /** @return the largest one of width, height and depth */
    default double getMaximumExtent()
    {
        // The nested max picks the largest of three, e.g. 1, 2 and 5 give 5.
        return Math.max(getWidth(), Math.max(getHeight(), getDepth()));
    }

    @NotNull
    default Interval getXInterval()
    {
        // This returns Interval.INVALID rather than throwing, so callers can test validity on the
        // interval.
        return isValid() ? new BasicInterval(getMinimalX(), getMaximalX()) : Interval.INVALID;
    }

    @NotNull
    default Interval getYInterval()
    {
        return isValid() ? new BasicInterval(getMinimalY(), getMaximalY()) : Interval.INVALID;
    }

    @NotNull
    default Interval getZInterval()
    {
        return isValid() ? new BasicInterval(getMinimalZ(), getMaximalZ()) : Interval.INVALID;
    }

    /**
     * Returns {@code true} if the given point lies in these bounds, borders included.
     * @param point a point
     * @return {@code false} for invalid bounds
     */
    default boolean contains(@NotNull Coordinates3D point)
    {
        // isValid() is tested first so the short circuit stops before the throwing corner getters
        // are reached.
        return isValid() &&
               point.getX() >= getMinimalX() && point.getX() <= getMaximalX() &&
               point.getY() >= getMinimalY() && point.getY() <= getMaximalY() &&
               point.getZ() >= getMinimalZ() && point.getZ() <= getMaximalZ();
    }

    /**
     * @param dx movement in X direction
     * @param dy movement in Y direction
     * @param dz movement in Z direction
     * @return these bounds moved, invalid bounds stay invalid
     */
    @NotNull
    default Bounds3D translated(double dx, double dy, double dz)
    {
        // Both corners move by the same offset, so the extent is kept; invalid bounds yield the
        // INVALID constant instead of throwing.
        return isValid()
                ? new SimpleBounds3D(getMinimalX() + dx, getMinimalY() + dy, getMinimalZ() + dz, getMaximalX() + dx, getMaximalY() + dy, getMaximalZ() + dz)
                : INVALID;
    }

    /** @return the projection of these bounds to the XY plane */
    @NotNull
    default Bounds2D asBounds2D()
    {
        // Z is dropped, and invalid bounds map to the 2D INVALID constant.
        return isValid() ? new SimpleBounds2D(getMinimalX(), getMinimalY(), getMaximalX(), getMaximalY()) : Bounds2D.INVALID;
    }
    /** @return an immutable copy of these bounds */
    @NotNull
    default Bounds3D getCopy()
    {
        // Invalid bounds give the INVALID constant instead of throwing.
        return isValid() ? new SimpleBounds3D(getMinimalX(), getMinimalY(), getMinimalZ(), getMaximalX(), getMaximalY(), getMaximalZ()) : INVALID;
    }
}
