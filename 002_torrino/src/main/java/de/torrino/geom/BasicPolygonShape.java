package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint2D;

/**
 * A two-dimensional polygon shape as described by a set of vertices.
 * Polygons are always closed.
 *
 */
class BasicPolygonShape extends AbstractBasicPolygonShape
{

    /**
     * Creates an empty instance with default winding rule and
     * default vertex capacity.
     */
    public BasicPolygonShape()                                { super(); }

    /**
     * Creates an empty instance with default winding rule and
     * specified vertex capacity.
     * 
     * @param vertices How many vertices reserve on construction.
     */
    public BasicPolygonShape(int vertices)                    { super(vertices); }

    /**
     * Creates an empty instance with specified winding rule and
     * default vertex capacity.
     *
     * @param windingRule      How to determine the inside of the polygon.
     */
    public BasicPolygonShape(@NotNull Winding windingRule)                    { super(windingRule); }

    /**
     * Creates an empty instance with specified winding rule and
     * specified vertex capacity.
     *
     * @param windingRule      How to determine the inside of the polygon.
     * @param vertices         How many vertices reserve on construction.
     */
    public BasicPolygonShape(@NotNull Winding windingRule, int vertices)      { super(windingRule, vertices); }

    /**
     * Creates a polygon shape with same vertices as the specified polygon.
     *
     * @param polygon The initializing polygon.
     */
    public BasicPolygonShape(@NotNull AbstractBasicPolygonShape polygon)          {
        // Only the vertices and winding rule are taken over. The result is always closed, even if
        // the source is an open polyline.
        super(polygon);
    }

    /**
     * Creates an instance with specified winding rule and vertices.
     *
     * @param windingRule      How to determine the inside of the polygon.
     * @param vertices        Initial set of vertices.
     */
    protected BasicPolygonShape(@NotNull Winding windingRule,
                                @NotNull Countable<? extends IPoint2D> vertices) {
        // The vertices are read through the Countable, so any sized sequence of points can
        // initialise the shape.
        super(windingRule, vertices);
    }

    @Override
    public boolean isClosed() {
        // A polygon is always closed: there is no flag, and vertices are kept without repeating
        // the first one at the end.
        return true;
    }

    @Override
    @NotNull
    public PolygonShape getCopy()                        { return new BasicPolygonShape(this); }

    @Override
    @NotNull
    public Object clone()                                 { return new BasicPolygonShape(this); }

    @Override
    @NotNull
    public BasicPolygonShape reversed()                       { return new BasicPolygonShape(getWindingRule(), Indexable.viewArray(getVerticesAsPoints(true))); }

}
