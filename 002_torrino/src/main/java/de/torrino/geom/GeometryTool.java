package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Factory and helper methods for shapes.
 */
public final class GeometryTool
{
    /**
     * Result of clipping something.
     */
    public enum ClipType
    {
        /** Nothing was clipped. */
        Unclipped,
        /** Something was clipped, something remains. */
        Clipped,
        /** Everything was clipped away. */
        ClippedAway
    }

    /**
     * These aliases let callers use the clip results without qualifying ClipType.
     */
    public static final ClipType UNCLIPPED = ClipType.Unclipped;
    public static final ClipType CLIPPED = ClipType.Clipped;
    public static final ClipType CLIPPED_AWAY = ClipType.ClippedAway;

    /** An empty shape with even-odd winding. */
    public static final Shape EMPTY_SHAPE_EVEN_ODD = new Path2D.Double(PathIterator.WIND_EVEN_ODD, 1);
    /** An empty shape with non-zero winding. */
    public static final Shape EMPTY_SHAPE_NON_ZERO = new Path2D.Double(PathIterator.WIND_NON_ZERO, 1);

    /** Tests whether a shape has a sub path which is not closed. */
    public static final Predicate<Shape> SHAPE_IS_OPEN = GeometryTool::isOpen;

    /** Converts a shape into an area. */
    public static final Function<Shape, Area> SHAPE_TO_AREA = Area::new;

    /** Accuracy used for flattening when none is given. */
    private static final Accuracy DEFAULT_FLATTENING_ACCURACY = Accuracy.relative(1e-3);

    /**
     * This class only has static members and is never instantiated.
     */
    private GeometryTool()
    {
    }

    /**
     * Returns the number of points of a path segment type.
     * @param segmentType one of the {@code SEG_*} constants of {@link PathIterator}
     * @return the number of points, 0 for a close
     */
    static int getNumberOfPoints(int segmentType)
    {
        // The result is the number of x/y pairs that currentSegment() writes, so the last point of
        // a segment sits at indexes 2n-2 and 2n-1. SEG_CLOSE and unknown types give 0.
        switch (segmentType)
        {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                return 1;
            case PathIterator.SEG_QUADTO:
                return 2;
            case PathIterator.SEG_CUBICTO:
                return 3;
            default:
                return 0;
        }
    }

    // === general shapes === //

    @NotNull
    public static GeneralShape createGeneralShape()
    {
        return new ImprovedGeneralPath();
    }

    @NotNull
    public static GeneralShape createGeneralShape(@NotNull Winding winding)
    {
        return new ImprovedGeneralPath(winding);
    }

    @NotNull
    public static GeneralShape createGeneralShape(@NotNull Winding winding, int initialCapacity)
    {
        return new ImprovedGeneralPath(winding, initialCapacity);
    }

    @NotNull
    public static GeneralShape createGeneralShape(@NotNull Shape shape)
    {
        return new ImprovedGeneralPath(shape);
    }

    @NotNull
    public static GeneralShape createGeneralShape(@NotNull Shape shape, @NotNull Transformation2D transformation)
    {
        return new ImprovedGeneralPath(shape, transformation);
    }

    /**
     * Creates a general shape from a flat shape transformed into 3D space and projected onto the XY plane.
     * @param shape the flat shape
     * @param transformation the transformation
     * @return the projected shape
     */
    @NotNull
    public static GeneralShape createGeneralShape(@NotNull Shape shape, @NotNull Transformation3D transformation)
    {
        return new ImprovedGeneralPath(shape, transformation);
    }

    /**
     * @param shape a shape
     * @return the shape itself if it is a general shape, otherwise a general shape copy
     */
    @NotNull
    public static GeneralShape toGeneralShape(@NotNull Shape shape)
    {
        // A GeneralShape is returned as the same instance, not copied, so changes to the result
        // also change the argument.
        return shape instanceof GeneralShape ? (GeneralShape) shape : createGeneralShape(shape);
    }

    /**
     * @param shape a shape
     * @param accuracy flattening accuracy
     * @return a general shape containing only straight lines
     */
    @NotNull
    public static GeneralShape toFlattenedGeneralShape(@NotNull Shape shape, @NotNull Accuracy accuracy)
    {
        // The flattening iterator only yields moves, lines and closes, so the result has no
        // curves.
        return new ImprovedGeneralPath(shape.getPathIterator(null, getFlatness(shape, accuracy)));
    }

    /**
     * @param transform a transformation
     * @param shape a shape
     * @return a transformed copy of the shape
     */
    @NotNull
    public static Shape createTransformedShape(@NotNull AffineTransform transform, @NotNull Shape shape)
    {
        // The argument stays unchanged even when it is already a GeneralShape, because
        // createTransformed() builds a new shape.
        return toGeneralShape(shape).createTransformed(transform);
    }

    /**
     * @param shape a shape
     * @return a shape with all sub paths reversed
     */
    @NotNull
    public static GeneralShape createReversedShape(@NotNull Shape shape)
    {
        // The result keeps the winding rule of the input shape.
        final GeneralShape result = createGeneralShape(Winding.fromJavaConstant(shape.getPathIterator(null).getWindingRule()));
        // Each sub path is reversed on its own and appended without connecting. The order of the
        // sub paths is kept, while the direction inside each is inverted.
        for (GeneralShape sub : extractSubPaths(shape))
        {
            result.append(ReversePathIterator.getReversePathIterator(sub), false);
        }
        return result;
    }

    /**
     * @param shape a shape
     * @return one general shape for each sub path
     */
    @NotNull
    public static List<GeneralShape> extractSubPaths(@NotNull Shape shape)
    {
        final List<GeneralShape> result = new ArrayList<>();
        final PathIterator it = shape.getPathIterator(null);
        final Winding winding = Winding.fromJavaConstant(it.getWindingRule());
        // Six entries hold the three points of a cubic segment, the largest segment type.
        final double[] coords = new double[6];
        GeneralShape current = null;
        for (; !it.isDone(); it.next())
        {
            final int type = it.currentSegment(coords);
            // A segment that comes before any move opens a sub path but is skipped itself, since
            // it has no start point; the segments after it join that sub path.
            if (type == PathIterator.SEG_MOVETO || current == null)
            {
                current = createGeneralShape(winding);
                result.add(current);
                if (type != PathIterator.SEG_MOVETO)
                {
                    continue;
                }
            }
            appendSegment(current, type, coords);
        }
        // Sub paths that received no segment are dropped.
        result.removeIf(GeneralShape::isEmpty);
        return result;
    }

    /**
     * Splits a shape into shapes which do not overlap each other. Sub paths which overlap
     * (like an outline and its holes) stay together.
     * @param shape a shape
     * @return the disjunct parts
     */
    @NotNull
    public static List<Shape> extractDisjunctSubPaths(@NotNull Shape shape)
    {
        final List<GeneralShape> subPaths = extractSubPaths(shape);
        final List<Area> areas = new ArrayList<>();
        final List<GeneralShape> groups = new ArrayList<>();
        for (GeneralShape sub : subPaths)
        {
            Area area = new Area(sub);
            GeneralShape group = createGeneralShape(sub.getWindingRule());
            group.append(sub, false);
            // merge with all groups overlapping the new sub path
            for (int i = areas.size() - 1; i >= 0; --i)
            {
                // The test works on a copy because intersect() changes the area in place, and the
                // area is still needed for add().
                final Area test = new Area(area);
                test.intersect(areas.get(i));
                // Sub paths that only touch along a border have an intersection with no area, so
                // they stay in separate groups.
                if (!test.isEmpty())
                {
                    area.add(areas.remove(i));
                    final GeneralShape merged = groups.remove(i);
                    // The older group comes first in the merged shape and keeps its winding rule.
                    merged.append(group, false);
                    group = merged;
                }
            }
            areas.add(area);
            groups.add(group);
        }
        // The list is copied because a List<GeneralShape> cannot be returned as a List<Shape>.
        return new ArrayList<>(groups);
    }

    /**
     * @param shape a shape
     * @return the number of sub paths
     */
    public static int getNumberOfPaths(@NotNull Shape shape)
    {
        final double[] coords = new double[6];
        int count = 0;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            // Only moves are counted, so a path starting without a move contributes nothing for
            // its first sub path, and consecutive moves each count.
            if (it.currentSegment(coords) == PathIterator.SEG_MOVETO)
            {
                ++count;
            }
        }
        return count;
    }

    private static boolean isOpen(@NotNull Shape shape)
    {
        final double[] coords = new double[6];
        // The zero starts are never compared, because inPath is false until the first move sets
        // real values.
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        boolean inPath = false;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            final int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO)
            {
                // A new move ends the previous sub path. That sub path is open only if it was not
                // closed and its last point differs from its start, so a sub path that returns
                // exactly to its start counts as closed.
                if (inPath && (lastX != startX || lastY != startY))
                {
                    return true;
                }
                startX = lastX = coords[0];
                startY = lastY = coords[1];
                inPath = true;
            }
            else if (type == PathIterator.SEG_CLOSE)
            {
                // After a close the next move does not test the finished sub path.
                inPath = false;
            }
            else
            {
                // n counts coordinates, so the end point of a quad is at indexes 2 and 3 and that
                // of a cubic at 4 and 5.
                final int n = 2 * getNumberOfPoints(type);
                lastX = coords[n - 2];
                lastY = coords[n - 1];
            }
        }
        // The final sub path has no following move, so it is checked here.
        return inPath && (lastX != startX || lastY != startY);
    }

    private static void appendSegment(@NotNull GeneralShape target, int type, @NotNull double[] coords)
    {
        switch (type)
        {
            case PathIterator.SEG_MOVETO:
                target.moveTo(coords[0], coords[1]);
                break;
            case PathIterator.SEG_LINETO:
                target.lineTo(coords[0], coords[1]);
                break;
            case PathIterator.SEG_QUADTO:
                target.quadTo(coords[0], coords[1], coords[2], coords[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                target.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                break;
            default:
                // SEG_CLOSE and any unknown segment type both close the path.
                target.closePath();
                break;
        }
    }

    // === polygons and polylines === //

    @NotNull
    public static PolygonShape createPolygon()
    {
        return new BasicPolygonShape();
    }

    @NotNull
    public static PolygonShape createPolygon(int capacity)
    {
        return new BasicPolygonShape(capacity);
    }

    /**
     * @param points the vertices (only X and Y are used)
     * @return a polygon with the given vertices
     */
    @NotNull
    public static PolygonShape createPolygon(@NotNull Iterable<? extends Coordinates2D> points)
    {
        final PolygonShape result = new BasicPolygonShape();
        for (Coordinates2D p : points)
        {
            result.addVertex(p.getX(), p.getY());
        }
        return result;
    }

    /**
     * @param polyline a 3D polyline
     * @return a polygon with the projections of its points onto the XY plane
     */
    @NotNull
    public static PolygonShape createPolygon2D(@NotNull Polyline3D<?> polyline)
    {
        // The polyline iterates over points usable as Coordinates2D, so only their X and Y reach
        // the polygon.
        return createPolygon(polyline);
    }

    @NotNull
    public static PolylineShape createPolyline(int capacity)
    {
        return new BasicPolylineShape(capacity);
    }

    @NotNull
    public static PolylineShape createPolyline(@NotNull IPoint2D... points)
    {
        // The vertices are copied into the new polyline as doubles, so later changes to the array
        // do not affect it.
        return createPolyline(Indexable.viewArray(points));
    }

    /**
     * @param points the vertices (only X and Y are used)
     * @return an open polyline with the given vertices
     */
    @NotNull
    public static PolylineShape createPolyline(@NotNull Iterable<? extends Coordinates2D> points)
    {
        // Without an explicit rule the polyline uses even-odd winding.
        return createPolyline(Winding.EvenOdd, points);
    }

    /**
     * @param winding the winding rule
     * @param points the vertices (only X and Y are used)
     * @return an open polyline with the given vertices
     */
    @NotNull
    public static PolylineShape createPolyline(@NotNull Winding winding, @NotNull Iterable<? extends Coordinates2D> points)
    {
        final PolylineShape result = new BasicPolylineShape(winding);
        for (Coordinates2D p : points)
        {
            result.addVertex(p.getX(), p.getY());
        }
        return result;
    }

    /**
     * Converts a shape into a single polygon, connecting all its sub paths.
     * @param shape the shape
     * @return the polygon
     */
    @NotNull
    public static PolygonShape createPolygonShape(@NotNull Shape shape)
    {
        return createPolygonShape(shape, DEFAULT_FLATTENING_ACCURACY);
    }

    @NotNull
    public static PolygonShape createPolygonShape(@NotNull Shape shape, double flatness)
    {
        return createPolygonShape(shape, Accuracy.absolute(flatness));
    }

    @NotNull
    public static PolygonShape createPolygonShape(@NotNull Shape shape, @NotNull Accuracy accuracy)
    {
        final PathIterator it = shape.getPathIterator(null, getFlatness(shape, accuracy));
        final PolygonShape result = new BasicPolygonShape(Winding.fromJavaConstant(it.getWindingRule()));
        final double[] coords = new double[6];
        for (; !it.isDone(); it.next())
        {
            // Closes are dropped and moves become ordinary vertices, so all sub paths are joined
            // by edges into one polygon.
            if (it.currentSegment(coords) != PathIterator.SEG_CLOSE)
            {
                result.addVertex(coords[0], coords[1]);
            }
        }
        return result;
    }

    @NotNull
    public static List<PolygonShape> createPolygonShapes(@NotNull Shape shape)
    {
        return createPolygonShapes(shape, DEFAULT_FLATTENING_ACCURACY);
    }

    @NotNull
    public static List<PolygonShape> createPolygonShapes(@NotNull Shape shape, double flatness)
    {
        return createPolygonShapes(shape, Accuracy.absolute(flatness));
    }

    /**
     * Converts a shape into polygons, one for each sub path.
     * @param shape the shape
     * @param accuracy the flattening accuracy
     * @return the polygons, sub paths with less than 2 vertices are dropped
     */
    @NotNull
    public static List<PolygonShape> createPolygonShapes(@NotNull Shape shape, @NotNull Accuracy accuracy)
    {
        final List<PolygonShape> result = new ArrayList<>();
        for (PolylineShape polyline : createPolylineShapes(shape, accuracy))
        {
            // The capacity is presized to the vertex count of the polyline.
            final PolygonShape polygon = new BasicPolygonShape(polyline.getWindingRule(), polyline.getNumberVertices());
            for (IPoint2D p : polyline.getVertexes())
            {
                polygon.addVertex(p);
            }
            // a closed sub-path left with two vertices runs there and back: like a three-point one
            // repeating its first vertex it keeps that vertex at the end, so both its edges stay
            if (polyline.isClosed() && polygon.getNumberVertices() == 2)
            {
                polygon.addVertex(polygon.getFirstVertex());
            }
            // a closed polyline may repeat its first vertex at the end
            if (polygon.getNumberVertices() > 3 && polygon.getFirstVertex().equals(polygon.getLastVertex()))
            {
                // This is only done above three vertices, so at least three remain; a closed
                // square stored with its start repeated drops from 5 vertices to 4. The padded
                // two-vertex case has exactly 3 and is not trimmed.
                final PolygonShape trimmed = new BasicPolygonShape(polygon.getWindingRule(), polygon.getNumberVertices());
                for (int i = 0; i < polygon.getNumberVertices() - 1; ++i)
                {
                    trimmed.addVertex(polygon.getVertex(i));
                }
                result.add(trimmed);
            }
            else
            {
                result.add(polygon);
            }
        }
        return result;
    }

    @NotNull
    public static List<PolylineShape> createPolylineShapes(@NotNull Shape shape)
    {
        return createPolylineShapes(shape, DEFAULT_FLATTENING_ACCURACY);
    }

    /**
     * Converts a shape into polylines, one for each sub path, closed if the sub path is closed.
     * @param shape the shape
     * @param accuracy the flattening accuracy
     * @return the polylines, sub paths with less than 2 vertices are dropped
     */
    @NotNull
    public static List<PolylineShape> createPolylineShapes(@NotNull Shape shape, @NotNull Accuracy accuracy)
    {
        final List<PolylineShape> result = new ArrayList<>();
        final PathIterator it = shape.getPathIterator(null, getFlatness(shape, accuracy));
        final Winding winding = Winding.fromJavaConstant(it.getWindingRule());
        final double[] coords = new double[6];
        PolylineShape current = null;
        for (; !it.isDone(); it.next())
        {
            switch (it.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    // Each move starts a new polyline at the move's point.
                    current = new BasicPolylineShape(winding);
                    result.add(current);
                    current.addVertex(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_CLOSE:
                    // A close before any move is ignored.
                    if (current != null)
                    {
                        current.setClosed(true);
                        // the sub path continues at its start point
                        final PolylineShape next = new BasicPolylineShape(winding);
                        next.addVertex(current.getFirstVertex());
                        current = next;
                        result.add(current);
                    }
                    break;
                default:
                    // A segment before any move starts a polyline at its end point, since no start
                    // point is known.
                    if (current == null)
                    {
                        current = new BasicPolylineShape(winding);
                        result.add(current);
                    }
                    // The iterator is flattened, so this is a line and coords[0] and coords[1]
                    // hold its end point.
                    current.addVertex(coords[0], coords[1]);
                    break;
            }
        }
        // Polylines with fewer than two vertices, such as lone moves or the leftovers after a
        // close, are dropped.
        result.removeIf(p -> p.getNumberVertices() < 2);
        return result;
    }

    /**
     * Converts a shape into polylines, and removes vertices which are nearly collinear
     * with their neighbours.
     * @param shape the shape
     * @param accuracy the flattening accuracy
     * @param smoothnessAccuracy maximal distance of a removed vertex from the line between its
     *                           neighbours, relative accuracies are relative to the distance of the neighbours
     * @return the polylines
     */
    @NotNull
    public static List<PolylineShape> createPolylineShapes(@NotNull Shape shape, @NotNull Accuracy accuracy, @NotNull Accuracy smoothnessAccuracy)
    {
        final List<PolylineShape> result = createPolylineShapes(shape, accuracy);
        // An epsilon of zero switches simplification off.
        if (smoothnessAccuracy.getEpsilon() > 0.0)
        {
            for (PolylineShape polyline : result)
            {
                polyline.simplify((p0, p1, p2) -> {
                    final double dx = p2.getX() - p0.getX();
                    final double dy = p2.getY() - p0.getY();
                    final double len = Math.hypot(dx, dy);
                    // When p0 and p2 coincide there is no line to measure against, so p1 is kept.
                    if (len == 0.0)
                    {
                        return false;
                    }
                    // The cross product divided by the length gives the distance of p1 from the
                    // line p0-p2. For p0 (0, 0), p2 (4, 0) and p1 (2, 0.1) this is |4 * 0.1 - 0 *
                    // 2| / 4 = 0.1.
                    final double dist = Math.abs(dx * (p1.getY() - p0.getY()) - dy * (p1.getX() - p0.getX())) / len;
                    // A relative smoothness is scaled by the distance between the neighbours.
                    return dist <= smoothnessAccuracy.getEpsilon(len);
                });
            }
        }
        return result;
    }

    private static double getFlatness(@NotNull Shape shape, @NotNull Accuracy accuracy)
    {
        if (accuracy.isAbsolute())
        {
            return accuracy.getEpsilon();
        }
        final Rectangle2D r = shape.getBounds2D();
        // A relative accuracy is scaled by the diagonal of the bounds, e.g. 1e-3 on a 300 by 400
        // shape gives 1e-3 * 500 = 0.5.
        final double flatness = accuracy.getEpsilon(Math.hypot(r.getWidth(), r.getHeight()));
        // Empty or point-like shapes have a zero diagonal, and a NaN result also fails the test;
        // both fall back to the small positive ulp(1.0), so the flatness is always positive.
        return flatness > 0.0 ? flatness : Math.ulp(1.0);
    }

    // === bounds === //

    /**
     * @param rect a rectangle
     * @return {@code true} if the rectangle has finite coordinates and a non-negative size
     */
    public static boolean isValidBounds(@Nullable Rectangle2D rect)
    {
        // null, non-finite values and negative sizes all count as invalid, while a zero size is
        // valid.
        return rect != null &&
               Double.isFinite(rect.getX()) && Double.isFinite(rect.getY()) &&
               Double.isFinite(rect.getWidth()) && Double.isFinite(rect.getHeight()) &&
               rect.getWidth() >= 0.0 && rect.getHeight() >= 0.0;
    }

    /**
     * @param shape a shape
     * @return the bounds of the shape as given by {@link Shape#getBounds2D()}, {@link Bounds2D#INVALID} for an empty shape
     */
    @NotNull
    public static Bounds2D getBounds2D(@NotNull Shape shape)
    {
        // A path with no segments has no geometry, so INVALID is returned instead of bounds built
        // from whatever getBounds2D() reports.
        if (shape.getPathIterator(null).isDone())
        {
            return Bounds2D.INVALID;
        }
        final Rectangle2D r = shape.getBounds2D();
        // The rectangle's origin and size are turned into minimal and maximal corners.
        return new SimpleBounds2D(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }

    /**
     * @param shape a shape
     * @return the bounds of the shape in the XY plane
     */
    @NotNull
    public static Bounds3D getBounds3D(@NotNull Shape shape)
    {
        return getBounds2D(shape).asBounds3D();
    }

    /**
     * Adds the transformed control points of a shape to the given bounds.
     * @param bounds the bounds to enlarge
     * @param transformation the transformation from the shape's XY plane into 3D space
     * @param shape the shape
     */
    public static void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull Shape shape)
    {
        final double[] coords = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            // Control points are included, so the bounds enclose the curves, since a Bézier curve
            // stays inside the convex hull of its control points, but they can be larger than the
            // exact bounds.
            final int n = getNumberOfPoints(it.currentSegment(coords));
            for (int i = 0; i < n; ++i)
            {
                bounds.add(transformation.mult(new ImmutablePoint2D(coords[2 * i], coords[2 * i + 1])));
            }
        }
    }

    /**
     * @param transformation a transformation
     * @param shape a shape
     * @return the bounds of the transformed control points of the shape
     */
    @NotNull
    public static Bounds2D getApproximateBounds(@NotNull Transformation2D transformation, @NotNull Shape shape)
    {
        final BoundingBox2D bounds = new BoundingBox2D();
        addApproximateBounds(bounds, transformation, shape);
        return bounds;
    }

    /**
     * Adds the transformed control points of a shape to the given bounds.
     * @param bounds the bounds to enlarge
     * @param transformation a transformation
     * @param shape a shape
     */
    public static void addApproximateBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D transformation, @NotNull Shape shape)
    {
        final double[] coords = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            // Control points are included, so the bounds enclose the curves but can be larger than
            // the exact bounds.
            final int n = getNumberOfPoints(it.currentSegment(coords));
            for (int i = 0; i < n; ++i)
            {
                bounds.add(transformation.mult(new ImmutablePoint2D(coords[2 * i], coords[2 * i + 1])));
            }
        }
    }

    /**
     * Calculates the exact bounds of a shape, taking the extrema of curves into account.
     * @param shape a shape
     * @return the bounds, {@link Bounds2D#INVALID} for an empty shape
     */
    @NotNull
    public static Bounds2D getExactBounds(@NotNull Shape shape)
    {
        final BoundingBox2D bounds = new BoundingBox2D();
        final double[] c = new double[6];
        // x and y track the current point, which curve extrema need as their start; a path without
        // a leading move starts from (0, 0).
        double x = 0, y = 0;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            final int type = it.currentSegment(c);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    x = c[0];
                    y = c[1];
                    bounds.add(x, y);
                    break;
                case PathIterator.SEG_QUADTO:
                    addQuadExtrema(bounds, x, y, c[0], c[1], c[2], c[3]);
                    x = c[2];
                    y = c[3];
                    bounds.add(x, y);
                    break;
                case PathIterator.SEG_CUBICTO:
                    addCubicExtrema(bounds, x, y, c[0], c[1], c[2], c[3], c[4], c[5]);
                    x = c[4];
                    y = c[5];
                    bounds.add(x, y);
                    break;
                default:
                    break;
            }
        }
        // A shape without any point yields INVALID rather than an empty box.
        return bounds.isValid() ? bounds : Bounds2D.INVALID;
    }

    private static void addQuadExtrema(@NotNull BoundingBox2D bounds, double x0, double y0, double x1, double y1, double x2, double y2)
    {
        // derivative 2((1-t)(p1-p0) + t(p2-p1)) is zero at t = (p0-p1)/(p0-2p1+p2)
        final double[] ts = { (x0 - x1) / (x0 - 2 * x1 + x2), (y0 - y1) / (y0 - 2 * y1 + y2) };
        // On an axis where the curve is linear the denominator is zero, giving an infinite or NaN
        // t, and the range test rejects both. For x0 = 0, x1 = 2, x2 = 0 it gives t = 0.5 and x =
        // 1.
        for (double t : ts)
        {
            // The endpoints t = 0 and t = 1 are excluded because the caller adds them itself.
            if (t > 0.0 && t < 1.0)
            {
                final double s = 1.0 - t;
                bounds.add(s * s * x0 + 2 * s * t * x1 + t * t * x2, s * s * y0 + 2 * s * t * y1 + t * t * y2);
            }
        }
    }

    private static void addCubicExtrema(@NotNull BoundingBox2D bounds, double x0, double y0, double x1, double y1,
                                        double x2, double y2, double x3, double y3)
    {
        for (int axis = 0; axis < 2; ++axis)
        {
            // Each axis is searched separately for zeros of its derivative, and each zero adds the
            // full curve point.
            final double p0 = axis == 0 ? x0 : y0, p1 = axis == 0 ? x1 : y1, p2 = axis == 0 ? x2 : y2, p3 = axis == 0 ? x3 : y3;
            // derivative / 3 = a t^2 + b t + c
            final double a = -p0 + 3 * p1 - 3 * p2 + p3;
            final double b = 2 * (p0 - 2 * p1 + p2);
            final double c = p1 - p0;
            final double[] roots;
            // A vanishing a makes the derivative linear. The 1e-300 term keeps the threshold
            // positive when b and c are both zero, so an all-zero derivative still takes this
            // branch.
            if (Math.abs(a) < 1e-12 * (Math.abs(b) + Math.abs(c) + 1e-300))
            {
                // If b is zero too, the derivative is constant and there is no isolated extremum.
                roots = b == 0.0 ? new double[0] : new double[] { -c / b };
            }
            else
            {
                final double disc = b * b - 4 * a * c;
                if (disc < 0.0)
                {
                    // A negative discriminant means no real root, so this coordinate is monotonic
                    // and the next axis is tried.
                    continue;
                }
                final double sq = Math.sqrt(disc);
                roots = new double[] { (-b + sq) / (2 * a), (-b - sq) / (2 * a) };
            }
            for (double t : roots)
            {
                if (t > 0.0 && t < 1.0)
                {
                    final double s = 1.0 - t;
                    final double b0 = s * s * s, b1 = 3 * s * s * t, b2 = 3 * s * t * t, b3 = t * t * t;
                    bounds.add(b0 * x0 + b1 * x1 + b2 * x2 + b3 * x3, b0 * y0 + b1 * y1 + b2 * y2 + b3 * y3);
                }
            }
        }
    }

    // === points === //

    /**
     * @param p1 a point
     * @param p2 another point
     * @return the point in the middle
     */
    @NotNull
    public static IPoint2D getCenter(@NotNull IPoint2D p1, @NotNull IPoint2D p2)
    {
        return new ImmutablePoint2D(0.5 * (p1.getX() + p2.getX()), 0.5 * (p1.getY() + p2.getY()));
    }

    /**
     * @param points some points
     * @return their centroid
     */
    @NotNull
    public static IPoint3D getCenter(@NotNull IPoint3D... points)
    {
        double x = 0, y = 0, z = 0;
        for (IPoint3D p : points)
        {
            x += p.getX();
            y += p.getY();
            z += p.getZ();
        }
        // With no points f is infinite and 0 times infinity gives NaN coordinates.
        final double f = 1.0 / points.length;
        return new ImmutablePoint3D(f * x, f * y, f * z);
    }

    /**
     * @param coords coordinates, x and y alternating
     * @param count number of points
     * @return a view of the first {@code count} points
     */
    @NotNull
    public static Indexable<IPoint2D> asPointArray(@NotNull double[] coords, int count)
    {
        // Point i reads coords[2i] and coords[2i+1], so the array needs at least 2 * count
        // entries.
        return Indexable.viewByIndex(count, i -> new ImmutablePoint2D(coords[2 * i], coords[2 * i + 1]));
    }

    /**
     * Calculates the intersections of an infinite line with the border of a shape.
     * @param shape the shape
     * @param x X coordinate of a point on the line
     * @param y Y coordinate of a point on the line
     * @param dx X part of the line direction
     * @param dy Y part of the line direction
     * @return the intersection points, ordered along the line direction
     */
    @NotNull
    public static Collection<IPoint2D> calcIntersectionPoints(@NotNull Shape shape, double x, double y, double dx, double dy)
    {
        // Keys are the line parameter s, so the result is ordered along the direction, and
        // putIfAbsent keeps a single point where two edges meet the line at the same s, such as a
        // shared vertex.
        final TreeMap<Double, IPoint2D> result = new TreeMap<>();
        final double[] c = new double[6];
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        // Curves are flattened with a tolerance of 1e-9 of the diagonal, but at least 1e-9, so
        // only straight edges are intersected.
        for (PathIterator it = shape.getPathIterator(null, 1e-9 * Math.max(1.0, Math.hypot(shape.getBounds2D().getWidth(), shape.getBounds2D().getHeight()))); !it.isDone(); it.next())
        {
            final int type = it.currentSegment(c);
            double nx = c[0], ny = c[1];
            if (type == PathIterator.SEG_MOVETO)
            {
                startX = lastX = nx;
                startY = lastY = ny;
                continue;
            }
            if (type == PathIterator.SEG_CLOSE)
            {
                // A close adds the edge back to the start of the sub path, since its coords carry
                // no point.
                nx = startX;
                ny = startY;
            }
            // solve (x,y) + s*(dx,dy) = last + t*(next-last)
            final double ex = nx - lastX, ey = ny - lastY;
            final double det = dx * ey - dy * ex;
            // A zero determinant means the edge is parallel to the line; even an edge lying on the
            // line gives no point.
            if (det != 0.0)
            {
                final double wx = lastX - x, wy = lastY - y;
                // By Cramer's rule, a line from (0, 0) in direction (1, 0) against the edge (2,
                // -1) to (2, 1) gives det 2, t 0.5 and s 2, which is the point (2, 0).
                final double t = (wx * dy - wy * dx) / det;
                // t is limited to the edge including its ends, while s is unlimited because the
                // line is infinite in both directions.
                if (t >= 0.0 && t <= 1.0)
                {
                    final double s = (wx * ey - wy * ex) / det;
                    result.putIfAbsent(s, new ImmutablePoint2D(lastX + t * ex, lastY + t * ey));
                }
            }
            lastX = nx;
            lastY = ny;
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Calculates the region inside the positive loops and outside the negative loops,
     * restricted to the bound parts of the given parameter intervals.
     * @param intervalU interval on the X axis
     * @param intervalV interval on the Y axis
     * @param positiveLoops loops enclosing the region
     * @param negativeLoops loops cutting holes into the region
     * @param rightHanded {@code false} if the parameter space is mirrored, which swaps the roles of the loops
     * @param epsilon tolerance by which the parameter rectangle is enlarged
     * @return the region, {@code null} if it is empty
     */
    @Nullable
    public static Shape getIntersection(@NotNull ExtendedInterval intervalU, @NotNull ExtendedInterval intervalV,
                                        @NotNull Shape[] positiveLoops, @NotNull Shape[] negativeLoops,
                                        boolean rightHanded, double epsilon)
    {
        // A mirrored parameter space reverses orientation, so positive and negative loops swap
        // roles.
        final Shape[] outer = rightHanded ? positiveLoops : negativeLoops;
        final Shape[] inner = rightHanded ? negativeLoops : positiveLoops;
        final Area result = new Area();
        for (Shape s : outer)
        {
            result.add(new Area(s));
        }
        // Holes are subtracted only after all outer loops are united, so no later outer loop can
        // fill a hole again.
        for (Shape s : inner)
        {
            result.subtract(new Area(s));
        }
        final Rectangle2D r = result.getBounds2D();
        // An unbound side uses the area's own border padded by 1 so it cuts nothing, while a bound
        // side is widened by epsilon.
        final double minX = intervalU.hasUnboundStart() ? r.getMinX() - 1 : intervalU.getStart() - epsilon;
        final double maxX = intervalU.hasUnboundEnd() ? r.getMaxX() + 1 : intervalU.getEnd() + epsilon;
        final double minY = intervalV.hasUnboundStart() ? r.getMinY() - 1 : intervalV.getStart() - epsilon;
        final double maxY = intervalV.hasUnboundEnd() ? r.getMaxY() + 1 : intervalV.getEnd() + epsilon;
        result.intersect(new Area(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY)));
        // An empty region gives null rather than an empty Area.
        return result.isEmpty() ? null : result;
    }
}
