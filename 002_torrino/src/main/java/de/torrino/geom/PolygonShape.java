package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.function.Predicate3;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A polygon: a shape made of straight lines between vertices, which is closed.
 * As a parametric curve, vertex {@code i} has the parameter {@code i}.
 * Instances are created by {@link GeometryTool#createPolygon()} and its variants.
 */
public interface PolygonShape
        extends Shape, Indexable<Point2D>, ParametricCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D>
{
    /** @return copies of all vertices */
    @NotNull
    Point2D[] getVertices();

    /**
     * @param forward {@code true} for the vertices in their order, {@code false} for the reverse order
     * @return copies of all vertices
     */
    @NotNull
    de.torrino.trafo.Point2D[] getVerticesAsPoints(boolean forward);

    /** @return a view of the vertices */
    @NotNull
    Indexable<IPoint2D> getVertexes();

    /** @return {@code true} if there are no vertices */
    boolean isEmpty();

    /** Removes all vertices. */
    void reset();

    /**
     * Makes sure there is room for at least the given number of vertices.
     * @param minimum the minimal capacity
     */
    void adjustCapacity(int minimum);

    /** Trims the storage to the number of vertices. */
    void adjustSize();

    /** @return the number of vertices */
    int getNumberVertices();

    @NotNull
    Winding getWindingRule();

    void setWindingRule(@NotNull Winding rule);

    /**
     * Adds a vertex, unless it equals the last one.
     * @param x X coordinate
     * @param y Y coordinate
     */
    void addVertex(double x, double y);

    void addVertex(@NotNull Point2D p);

    void addVertex(@NotNull IPoint2D p);

    void addVertex(@NotNull IPoint3D p);

    /** @return the signed area, positive for counterclockwise vertices */
    double getArea();

    /**
     * @param t parameter, vertex {@code i} has parameter {@code i}
     * @return the point at the parameter, {@code null} if outside an open polyline
     */
    @Nullable
    Point2D getParametricPoint(double t);

    /**
     * @param index vertex index
     * @return a copy of the vertex, {@code null} for an invalid index
     */
    @Nullable
    Point2D getVertex(int index);

    @Nullable
    Point2D getFirstVertex();

    @Nullable
    Point2D getLastVertex();

    /** Reverses the order of the vertices. */
    void invertSequence();

    /**
     * @param window a rectangle
     * @return {@code true} if an edge of this polygon crosses the rectangle
     */
    boolean isCuttingThrough(@NotNull Rectangle2D window);

    /** @return {@code true} if the last vertex is connected with the first one */
    boolean isClosed();

    int getWindingNumber(@NotNull Point2D point);

    int getWindingNumber(@NotNull de.torrino.trafo.Point2D point);

    /**
     * @param x X coordinate
     * @param y Y coordinate
     * @return how often the border winds counterclockwise around the point
     */
    int getWindingNumber(double x, double y);

    /** @return a copy */
    @NotNull
    PolygonShape getCopy();

    /** @return a copy created by {@code clone()} */
    @NotNull
    PolygonShape getClone();

    /** @return the bounds of the vertices */
    @NotNull
    Bounds2D getFlatBounds();

    /**
     * @param pt a point
     * @return the projection to the nearest point on the border, {@code null} if there is no edge
     */
    @Nullable
    ProjectionInfo<IPoint2D, IVector2D> project(@NotNull IPoint2D pt);

    /**
     * Removes vertices which lie on the line between their neighbours.
     * @return {@code true} if vertices were removed
     */
    boolean simplify();

    /**
     * Removes vertices for which the predicate, given previous, current and next vertex, holds.
     * @param predicate the test
     * @return {@code true} if vertices were removed
     */
    boolean simplify(@NotNull Predicate3<Point2D, Point2D, Point2D> predicate);

    /**
     * Removes vertices where the border changes its direction by at most the given angle.
     * @param tolerance the maximal direction change of a removed vertex
     * @return {@code true} if vertices were removed
     */
    default boolean simplify(@NotNull Angle tolerance)
    {
        // The predicate gets the previous, current and next vertex, and the middle one is removed
        // when the three are collinear within the tolerance.
        return simplify((p0, p1, p2) -> GeometryMath.isCollinear(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), tolerance));
    }

    @NotNull
    PolygonShape getSimplified();

    @NotNull
    PolygonShape getSimplified(@NotNull Predicate3<Point2D, Point2D, Point2D> predicate);

    /**
     * Transforms all vertices.
     * @param transform the transformation
     */
    void transform(@NotNull AffineTransform transform);

    /**
     * Transforms all vertices.
     * @param transformation the transformation
     */
    default void transform(@NotNull Transformation2D transformation)
    {
        // Converting to an AffineTransform means implementations only need the AWT variant.
        transform(transformation.toAffineTransform());
    }

    @Override
    @NotNull
    Polyline3D<IPoint3D> transformed3D(@NotNull Transformation3D trafo);

    @Override
    default int size()
    {
        return getNumberVertices();
    }

    @Override
    default Point2D get(int index)
    {
        final Point2D vertex = getVertex(index);
        if (vertex == null)
        {
            // getVertex returns null for an invalid index; turning that into an exception keeps
            // Indexable access from ever returning null.
            throw new IndexOutOfBoundsException(String.format("[%d] for size %d", index, size()));
        }
        return vertex;
    }

    /**
     * @param index vertex index
     * @return the vertex
     * @throws IndexOutOfBoundsException for an invalid index
     */
    @NotNull
    default IPoint2D getVertex2D(int index)
    {
        return IPoint2D.viewAwtPoint(get(index));
    }

    @NotNull
    default IPoint2D getFirstVertex2D()
    {
        return getVertex2D(0);
    }

    @NotNull
    default IPoint2D getLastVertex2D()
    {
        // On an empty polygon the index is -1, so this throws IndexOutOfBoundsException.
        return getVertex2D(getNumberVertices() - 1);
    }

    @Override
    @NotNull
    default Interval getParameterInterval()
    {
        final int n = getNumberVertices();
        // A closed polygon has n edges, including the closing one; an open one has n - 1. With 4
        // vertices the interval is [0, 4] closed and [0, 3] open. Fewer than 2 vertices give [0,
        // 0].
        return new BasicInterval(0.0, n < 2 ? 0.0 : (isClosed() ? n : n - 1));
    }

    @Override
    @NotNull
    default IPoint2D calcPoint(double u)
    {
        // Clamping u into the parameter interval gives the end points for parameters outside it.
        // Only a null from getParametricPoint, e.g. with no vertices, leads to the exception.
        final Point2D p = getParametricPoint(Math.max(0.0, Math.min(getParameterInterval().getEnd(), u)));
        if (p == null)
        {
            throw new IndexOutOfBoundsException("No point at parameter " + u);
        }
        return IPoint2D.viewAwtPoint(p);
    }

    @Override
    @NotNull
    default PointAccess<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> getPointAccess()
    {
        // Polygon vertices are plain 2D points without weights.
        return PointAccess.NON_RATIONAL_2D;
    }

    @Override
    @NotNull
    default Bounds2D getFastBounds2D()
    {
        return getFlatBounds();
    }

    @Override
    @NotNull
    default Bounds3D getFastBounds3D()
    {
        return getFlatBounds().asBounds3D();
    }

    @Override
    default boolean isPeriodic()
    {
        // A closed polygon returns to vertex 0 at the interval end, so the curve repeats.
        return isClosed();
    }

    @Override
    @NotNull
    default PolygonShape transformed(@NotNull Transformation3D trf)
    {
        // Copying and then resetting gives a result of the same kind as this polygon, with only
        // the vertices replaced.
        final PolygonShape result = getCopy();
        result.reset();
        for (IPoint2D p : getVertexes())
        {
            result.addVertex(getPointAccess().getTransformedPoint(trf, p));
        }
        return result;
    }

    @Override
    @NotNull
    default PolygonShape transformed(@NotNull Transformation2D trf)
    {
        final PolygonShape result = getCopy();
        result.reset();
        for (IPoint2D p : getVertexes())
        {
            result.addVertex(getPointAccess().getTransformedPoint(trf, p));
        }
        return result;
    }

    @Override
    @NotNull
    default Derivative<IVector2D> calcDerivative1(double u)
    {
        final int n = getNumberVertices();
        // This is 0 when there are fewer than 2 vertices; see getParameterInterval().
        final int segments = (int) getParameterInterval().getEnd();
        if (segments == 0)
        {
            return ZERO_DERIVATIVE_2D;
        }
        // The clamp maps the interval end to the last edge. With 4 closed vertices, u = 4 gives
        // index 3, not 4.
        final int index = Math.max(0, Math.min(segments - 1, (int) Math.floor(u)));
        // The modulo wraps the closing edge of a closed polygon back to vertex 0.
        final IVector2D outgoing = getVertex2D((index + 1) % n).minus(getVertex2D(index));
        // Only an integral u at an inner vertex, or at any vertex of a closed polygon, has two
        // one-sided derivatives. At u = 0 of an open polyline only the outgoing edge exists, and
        // the interval end never matches because index stays one below it.
        if (index == u && (index > 0 || isClosed()))
        {
            // at a vertex the derivative jumps from the incoming to the outgoing edge
            final int prev = index > 0 ? index - 1 : n - 1;
            // At u = 0 of a closed polygon the incoming edge is the closing edge from vertex n -
            // 1.
            return Derivative.create(getVertex2D(index).minus(getVertex2D(prev)), outgoing);
        }
        return Derivative.create(outgoing);
    }

    @Override
    @NotNull
    default Derivative<IVector2D> calcDerivative2(double u)
    {
        // Straight edges have no curvature, so the second derivative is zero everywhere.
        return ZERO_DERIVATIVE_2D;
    }
}
