package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;

/**
 * 2D bounds which can be enlarged, moved and cleared.
 */
public interface VariableBounds2D extends Bounds2D
{
    /**
     * Enlarges these bounds so they include the given point.
     * @param x X coordinate
     * @param y Y coordinate
     */
    void add(double x, double y);

    /**
     * Enlarges these bounds so they include the given bounds. Invalid bounds are ignored.
     * @param bounds the bounds to include
     */
    void add(@NotNull Bounds2D bounds);

    /**
     * Moves these bounds.
     * @param dx movement in X direction
     * @param dy movement in Y direction
     */
    void translate(double dx, double dy);

    /**
     * Makes these bounds invalid.
     */
    void clear();

    /**
     * Enlarges these bounds so they include the given point.
     * @param point the point
     */
    default void add(@NotNull Coordinates2D point)
    {
        // All point overloads end in add(double, double), so an implementation only has to handle
        // that one.
        add(point.getX(), point.getY());
    }

    /**
     * Enlarges these bounds so they include the given point.
     * @param point the point
     */
    default void add(@NotNull java.awt.geom.Point2D point)
    {
        // Accepts AWT points as well as the library's own coordinates.
        add(point.getX(), point.getY());
    }

    /**
     * Enlarges these bounds so they include all the given points.
     * @param points the points
     */
    default void addAll(@NotNull Coordinates2D... points)
    {
        // An empty array leaves the bounds unchanged, so invalid bounds stay invalid.
        for (Coordinates2D p : points)
        {
            add(p.getX(), p.getY());
        }
    }

    /**
     * Enlarges these bounds so they include all the given points.
     * @param points the points
     */
    default void addAll(@NotNull Iterable<? extends Coordinates2D> points)
    {
        for (Coordinates2D p : points)
        {
            add(p.getX(), p.getY());
        }
    }
}
