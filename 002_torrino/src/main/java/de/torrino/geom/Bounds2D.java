package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;

import java.awt.geom.Rectangle2D;

/**
 * Axis-aligned bounds in 2D space, defined by a minimal and a maximal corner.
 * Bounds which enclose nothing are invalid; most methods throw an {@link InvalidBoundsError} for them.
 */
public interface Bounds2D
{
    /** Invalid bounds, enclosing nothing. */
    Bounds2D INVALID = new Bounds2D()
    {
        // The corner getters of INVALID always throw, so every default reading a coordinate
        // (width, center, radius, ...) throws too; only methods that test isValid() first avoid
        // this.
        @Override
        @NotNull
        public IPoint2D getMinimalCorner()
        {
            throw new InvalidBoundsError();
        }

        @Override
        @NotNull
        public IPoint2D getMaximalCorner()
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
            return "{Bounds2D: <INVALID>}";
        }
    };

    /** Bounds containing just the origin. */
    Bounds2D ZERO = new SimpleBounds2D(0, 0, 0, 0);

    /**
     * Creates bounds from intervals on the two axes.
     * @param xInterval interval on the X axis
     * @param yInterval interval on the Y axis
     * @return the bounds, {@link #INVALID} if one of the intervals is invalid
     */
    @NotNull
    static Bounds2D fromIntervals(@NotNull Interval xInterval, @NotNull Interval yInterval)
    {
        // If either axis encloses nothing, the product encloses nothing, so no corner is built.
        if (!xInterval.isValid() || !yInterval.isValid())
        {
            return INVALID;
        }
        // Argument order is minimal X, minimal Y, maximal X, maximal Y, the same order used by
        // ZERO and getCopy().
        return new SimpleBounds2D(xInterval.getStart(), yInterval.getStart(), xInterval.getEnd(), yInterval.getEnd());
    }

    /**
     * @return the corner with the minimal coordinates
     * @throws InvalidBoundsError if these bounds are invalid
     */
    @NotNull
    IPoint2D getMinimalCorner();

    /**
     * @return the corner with the maximal coordinates
     * @throws InvalidBoundsError if these bounds are invalid
     */
    @NotNull
    IPoint2D getMaximalCorner();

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

    default double getMaximalX()
    {
        return getMaximalCorner().getX();
    }

    default double getMaximalY()
    {
        return getMaximalCorner().getY();
    }

    /** @return the center of these bounds */
    @NotNull
    default IPoint2D getCenter()
    {
        return new ImmutablePoint2D(getCenterX(), getCenterY());
    }

    default double getCenterX()
    {
        // The center is the mean of both borders, e.g. minimal X 2 and maximal X 6 give 4.
        return 0.5 * (getMinimalX() + getMaximalX());
    }

    default double getCenterY()
    {
        return 0.5 * (getMinimalY() + getMaximalY());
    }

    /** @return the vector from the minimal to the maximal corner */
    @NotNull
    default IVector2D getExtent()
    {
        return new ImmutableVector2D(getWidth(), getHeight());
    }

    default double getWidth()
    {
        return getMaximalX() - getMinimalX();
    }

    default double getHeight()
    {
        return getMaximalY() - getMinimalY();
    }

    /** @return the length of the diagonal */
    default double getDiameter()
    {
        // Math.hypot avoids overflow from squaring large extents; width 3 and height 4 give a
        // diameter of 5.
        return Math.hypot(getWidth(), getHeight());
    }

    /** @return the radius of the circle around the center which encloses these bounds */
    default double getRadius()
    {
        // This is the circle through all four corners; for 3 by 4 bounds the radius is 2.5.
        return 0.5 * getDiameter();
    }

    /** @return the larger one of width and height */
    default double getMaximumExtent()
    {
        return Math.max(getWidth(), getHeight());
    }

    @NotNull
    default Interval getXInterval()
    {
        // This returns Interval.INVALID rather than throwing, so interval based methods such as
        // overlaps() work on invalid bounds.
        return isValid() ? new BasicInterval(getMinimalX(), getMaximalX()) : Interval.INVALID;
    }

    @NotNull
    default Interval getYInterval()
    {
        return isValid() ? new BasicInterval(getMinimalY(), getMaximalY()) : Interval.INVALID;
    }

    /**
     * Returns {@code true} if the given point lies in these bounds, borders included.
     * @param x X coordinate
     * @param y Y coordinate
     * @return {@code false} for invalid bounds
     */
    default boolean contains(double x, double y)
    {
        // isValid() is tested first so the short circuit stops before the throwing corner getters
        // are reached.
        return isValid() &&
               x >= getMinimalX() && x <= getMaximalX() &&
               y >= getMinimalY() && y <= getMaximalY();
    }

    default boolean contains(@NotNull Coordinates2D point)
    {
        return contains(point.getX(), point.getY());
    }

    /**
     * Returns {@code true} if these bounds and the given ones have a common point.
     * @param other other bounds
     * @return {@code false} if one of the bounds is invalid
     */
    default boolean overlaps(@NotNull Bounds2D other)
    {
        // Both bounds are checked before the intervals are built, and the bounds overlap only if
        // their intervals overlap on both axes.
        return isValid() && other.isValid() &&
               getXInterval().overlaps(other.getXInterval()) && getYInterval().overlaps(other.getYInterval());
    }

    /**
     * Restricts the given point to these bounds.
     * @param point a point
     * @return the point itself if it lies inside, otherwise the nearest point inside
     */
    @NotNull
    default IPoint2D restrict(@NotNull IPoint2D point)
    {
        final double x = getXInterval().restrict(point.getX());
        final double y = getYInterval().restrict(point.getY());
        // The given instance is returned when neither coordinate moved, so points already inside
        // cost no new object.
        return x == point.getX() && y == point.getY() ? point : new ImmutablePoint2D(x, y);
    }

    /** @return these bounds as a flat 3D bounds with z = 0 */
    @NotNull
    default Bounds3D asBounds3D()
    {
        // The result is flat, with Z running from 0 to 0.
        return isValid() ? new SimpleBounds3D(getMinimalX(), getMinimalY(), 0, getMaximalX(), getMaximalY(), 0) : Bounds3D.INVALID;
    }

    /**
     * @return the rectangle covered by these bounds
     * @throws InvalidBoundsError if these bounds are invalid
     */
    @NotNull
    default Rectangle2D toRectangle()
    {
        if (!isValid()) throw new InvalidBoundsError();
        // Rectangle2D takes an origin and a size, so width and height are passed; minimal corner
        // (1, 2) and maximal corner (4, 6) give a 3 by 4 rectangle.
        return new Rectangle2D.Double(getMinimalX(), getMinimalY(), getWidth(), getHeight());
    }
    /** @return an immutable copy of these bounds */
    @NotNull
    default Bounds2D getCopy()
    {
        // Invalid bounds give the INVALID constant instead of throwing.
        return isValid() ? new SimpleBounds2D(getMinimalX(), getMinimalY(), getMaximalX(), getMaximalY()) : INVALID;
    }
}
