package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.Coordinates3D;

/**
 * 3D bounds which can be enlarged, moved and cleared.
 */
public interface VariableBounds3D extends Bounds3D
{
    /**
     * Enlarges these bounds so they include the given point.
     * @param x X coordinate
     * @param y Y coordinate
     * @param z Z coordinate
     */
    void add(double x, double y, double z);

    /**
     * Enlarges these bounds so they include the given bounds. Invalid bounds are ignored.
     * @param bounds the bounds to include
     */
    void add(@NotNull Bounds3D bounds);

    /**
     * Enlarges these bounds so they include the given bounds of the XY plane.
     * @param bounds the bounds to include, with z = 0
     */
    default void add(@NotNull Bounds2D bounds)
    {
        // The 2D bounds become 3D ones at z = 0, so the Z range is widened to include 0.
        add(bounds.asBounds3D());
    }

    /**
     * Moves these bounds.
     * @param dx movement in X direction
     * @param dy movement in Y direction
     * @param dz movement in Z direction
     */
    void translate(double dx, double dy, double dz);

    /**
     * Makes these bounds invalid.
     */
    void clear();

    /**
     * Enlarges these bounds so they include the given point.
     * @param point the point
     */
    default void add(@NotNull Coordinates3D point)
    {
        // All point overloads end in add(double, double, double), so an implementation only has to
        // handle that one.
        add(point.getX(), point.getY(), point.getZ());
    }

    /**
     * Enlarges these bounds so they include the given point of the XY plane.
     * @param point the point, with z = 0
     */
    default void add(@NotNull Coordinates2D point)
    {
        // The Z range is widened to include 0, even if every earlier point lay elsewhere in Z.
        add(point.getX(), point.getY(), 0.0);
    }

    /**
     * Enlarges these bounds so they include all the given points.
     * @param points the points
     */
    default void addAll(@NotNull Coordinates3D... points)
    {
        // An empty array leaves the bounds unchanged, so invalid bounds stay invalid.
        for (Coordinates3D p : points)
        {
            add(p.getX(), p.getY(), p.getZ());
        }
    }

    /**
     * Enlarges these bounds so they include all the given points.
     * @param points the points
     */
    default void addAll(@NotNull Iterable<? extends Coordinates3D> points)
    {
        for (Coordinates3D p : points)
        {
            add(p.getX(), p.getY(), p.getZ());
        }
    }
}
