package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;

/**
 * A two-dimensional polyline shape as described by a set of vertices
 * and a closed flag.
 *
 */
class BasicPolylineShape extends AbstractBasicPolygonShape implements PolylineShape
{
    /**
     * Flag: Is the first vertex connected to the last vertex?
     */
    private boolean closed;

    /**
     * Creates an empty open instance with default winding rule and
     * default vertex capacity.
     */
    public BasicPolylineShape()                                { super(); }

    /**
     * Creates an empty open instance with default winding rule and
     * specified vertex capacity.
     * 
     * @param vertices How many vertices reserve on construction.
     */
    public BasicPolylineShape(int vertices)                    { super(vertices); }

    /**
     * Creates an empty open instance with specified winding rule and
     * default vertex capacity.
     *
     * @param windingRule      How to determine the inside of the polygon.
     */
    public BasicPolylineShape(@NotNull Winding windingRule)                    { super(windingRule); }

    /**
     * Creates an empty open instance with specified winding rule and
     * specified vertex capacity.
     *
     * @param windingRule      How to determine the inside of the polygon.
     * @param vertices         How many vertices reserve on construction.
     */
    public BasicPolylineShape(@NotNull Winding windingRule, int vertices)      { super(windingRule, vertices); }

    /**
     * Creates a {@link BasicPolylineShape} with same vertices and same closed flag as the specified polygon.
     *
     * @param polygon The initializing polyline.
     */
    public BasicPolylineShape(@NotNull AbstractBasicPolygonShape polygon)          {
        super(polygon);
        // The closed state is taken from the source's isClosed(). Copying a BasicPolygonShape
        // therefore gives a closed polyline, and copying a polyline keeps its flag.
        this.closed = polygon.isClosed();
    }

    /**
     * Creates an instance with specified winding rule, closed flag, and vertices.
     *
     * @param windingRule      How to determine the inside of the polygon.
     * @param closed Is the first vertex connected to the last vertex?
     * @param vertices        Initial set of vertices.
     */
    protected BasicPolylineShape(@NotNull Winding windingRule,
                                 boolean closed,
                                 @NotNull Countable<? extends Coordinates> vertices) {
        super(windingRule, vertices);
        // The flag is stored as given; the vertex list is never changed to match it.
        this.closed = closed;
    }

    /**
     * closed keeps Java's default of false unless a constructor or setClosed changes it, so the
     * simple constructors all give open polylines.
     */
    @Override
    public boolean isClosed()                            { return closed; }
    /**
     * Only the flag changes. The vertices stay as they are, so toggling the flag back and forth
     * loses nothing.
     */
    @Override
    public void setClosed(boolean flag)                  { closed = flag; }

    /**
     * clone delegates to getCopy, so both produce the same kind of copy with the closed flag kept.
     */
    @Override
    @NotNull
    public Object clone()                                { return getCopy(); }

    @Override
    @NotNull
    public BasicPolylineShape getCopy()                       { return new BasicPolylineShape(this); }

    @Override
    @NotNull
    public BasicPolylineShape reversed()
    {
        // Reversing keeps both the winding rule and the closed flag, so an open polyline stays
        // open.
        BasicPolylineShape shape = new BasicPolylineShape(getWindingRule(), isClosed(), Indexable.viewArray(getVerticesAsPoints(true)));
        return shape;
    }
}
