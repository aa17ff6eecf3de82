package de.torrino.geom;

import de.torrino.annotation.NotNull;

import java.awt.geom.Point2D;

/**
 * Helper methods for {@link PolygonShape}s.
 */
public final class PolygonTool
{
    private PolygonTool()
    {
    }

    /**
     * Tests whether a polygon lies inside another one. Both polygons are expected not to cross
     * each other, as the outlines and holes of an area, so it is enough to test the vertices.
     * @param outer the enclosing polygon
     * @param inner the enclosed polygon
     * @return {@code true} if all vertices of {@code inner} are inside {@code outer}
     */
    public static boolean contains(@NotNull PolygonShape outer, @NotNull PolygonShape inner)
    {
        // An empty inner polygon counts as not contained. Disjoint bounds make the vertex test
        // unnecessary.
        if (inner.isEmpty() || !outer.getFlatBounds().overlaps(inner.getFlatBounds()))
        {
            return false;
        }
        for (Point2D p : inner)
        {
            // A vertex lying exactly on the outer border follows the insideness rule of
            // Shape.contains.
            if (!outer.contains(p.getX(), p.getY()))
            {
                return false;
            }
        }
        return true;
    }
}
