/*
 * Collects vertices, each with optional start and end widths, into a path and turns it into output
 * polylines and placed shapes on each draw call. Vertices enter through the add methods or the
 * fromCurves factories, which flatten bulged segments into runs of arc vertices. appendVertex
 * drops zero-length steps and keeps the running length, tangents and bounding box up to date.
 * close must come after the last vertex, because appendVertex refuses vertices once the path is
 * closed. draw, which outline and addBounds also reach, builds Stepper segments and routes them
 * through applyDashes, applyDashesWithJoins, joinSegments or a plain vertex polyline, depending on
 * the clip pattern and on whether any width is set. The results are kept in paths and shapes for
 * getSegments, getShapes and addExtents.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.DrawableShape;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.ShapeData;
import unnamed.SortPair;
import unnamed.Vector2D;
import unnamed.Transforms;
import unnamed.NumericTolerance;
import unnamed.Transform3D;
import unnamed.Vector2D;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.sin;
import static unnamed.CollectionUtil.asList;

/**
 * Builds a path from vertices with optional start and end values and converts it
 * into polylines and shapes.
 */
public class PathBuilder implements Protoline {
    /**
     * Shared empty result; draw resets shapes to it before building, so getShapes never returns
     * null once a draw has run.
     */
    private static final DrawableShape<?>[] EMPTY_SHAPES = new DrawableShape[0];

    /**
     * Returned by draw when the path has no vertices.
     */
    private static final Polyline[] EMPTY_PATHS = new Polyline[0];
    /**
     * Set once any appended vertex has a nonzero start or end width, even if that vertex is then
     * dropped as a duplicate; it selects the width-aware join and dash routines.
     */
    private boolean hasWidth = false;
    /**
     * Sum of the accepted step lengths, including the closing step added by close; isFilled needs
     * it above zero.
     */
    private double length = 0;

    /**
     * Accepted vertices in order; a closed path does not repeat its first vertex at the end.
     */
    private final List<PathPoint> vertices;
    private boolean closed = false;

    /**
     * Set by draw only when a broken dash pattern was applied, and cleared for continuous output.
     */
    private boolean built = false;
    /**
     * Most recent accepted vertex; appendVertex measures the next step from it, and close links it
     * back to the first vertex.
     */
    private PathPoint lastVertex = null;
    /**
     * Result of the last draw; null until the first call, which is why addExtents checks it.
     */
    private Polyline[] paths;
    /**
     * Shapes placed by the last draw; null until the first call.
     */
    private DrawableShape<?>[] shapes;

    /**
     * Bounding box of the accepted vertices; its diagonal scales the parallel-line tolerance in
     * draw.
     */
    private BoundingBox builder = new BoundingBoxImpl();

    public PathBuilder() {
        vertices = new LinkedList<PathPoint>();
    }

    /**
     * Array storage sized for a known vertex count; otherwise it behaves like the default
     * constructor.
     */
    public PathBuilder(final int capacity) {
        vertices = new ArrayList<PathPoint>(capacity);
    }

    /**
     * Add a point with no width to the path.
     *
     * @param p The new coordinate.
     */
    public void addPoint(final ModelEvent p) {
        addCoordinate(p.getX(), p.getY());
    }

    /**
     * Add a point with width to the path.
     *
     * @param p          The new coordinate.
     * @param startValue The starting width.
     * @param endValue   The end width.
     * @param centre     may be {@code null}.
     */
    public void addTaperedPoint(final ModelEvent p, final double startValue, final double endValue, final ModelEvent centre) {
        addTaperedCoordinate(p.getX(), p.getY(), startValue, endValue, centre);
    }

    /**
     * Add a coordinate with no width to the path.
     *
     * @param x The x of the new coordinate.
     * @param y The y of the new coordinate.
     */
    public void addCoordinate(final double x, final double y) {
        appendVertex(new PathPoint(x, y));
    }

    /**
     * Add a coordinate with width to the path.
     *
     * @param x          The x of the new coordinate.
     * @param y          The y of the new coordinate.
     * @param startValue The starting width.
     * @param endValue   The end width.
     * @param centre     may be {@code null}.
     */
    public void addTaperedCoordinate(final double x, final double y, final double startValue, final double endValue, final ModelEvent centre) {
        appendVertex(new PathPoint(x, y, startValue, endValue, centre));
    }

    /**
     * Accepts a vertex unless it coincides with the previous one. The difference vector's angle()
     * serves as the step length: a zero step drops the vertex, otherwise the length grows and the
     * same difference becomes the previous vertex's end tangent and the new vertex's start
     * tangent.
     */
    private void appendVertex(final PathPoint vertex) {
        // Closing fixes the last step to the first vertex, so no vertex may follow.
        if (closed) {
            throw new RuntimeException("Not allowed to add vertex to closed line.");
        }
        if (vertex.startValue != 0 || vertex.endValue != 0) {
            hasWidth = true;
        }
        if (lastVertex != null) {
            Vector2D diff = vertex.differenceTo(lastVertex);
            double segLength = diff.angle();
            // Dropping the duplicate keeps every stored step nonzero; adding the same coordinate
            // twice stores it only once.
            if (segLength == 0) {
                return;
            }
            length += segLength;

            lastVertex.setEndTangent(diff);
            vertex.setStartTangent(diff);
        }
        // Assigns lastVertex and stores the vertex in one step; the bounding box grows only for
        // accepted vertices.
        vertices.add(lastVertex = vertex);
        builder.add(vertex);
    }

    /**
     * Idempotent; it links the last vertex back to the first by adding the closing length and the
     * tangents.
     */
    public void close() {
        if (!closed) {
            closed = true;
            // A single vertex has no closing step to form.
            if (vertices.size() > 1) {
                PathPoint first = vertices.get(0);
                Vector2D diff = first.differenceTo(lastVertex);
                length += diff.angle();
                // The last vertex can only land on the first when there are three or more
                // vertices, because a second vertex always differs from the first; so at least two
                // vertices remain after the removal.
                if (diff.angle() == 0) {
                    // strip duplicate end point
                    vertices.remove(vertices.size() - 1);
                    lastVertex = vertices.get(vertices.size() - 1);
                    // The tangent has to be recomputed from the new last vertex; the length added
                    // just above was zero in this case.
                    diff = first.differenceTo(lastVertex);
                }
                lastVertex.setEndTangent(diff);
                first.setStartTangent(diff);
            }
        }
    }

    /**
     * Draws with no clip and no transform, which gives one continuous outline.
     */
    public void outline(final ScaledLinetype clip, final int precision) {
        draw(clip, null, precision, false);
    }

    /**
     * Break polyline into segments and shapes with widths.
     *
     * @param clip clip region or null
     * @param transform transformation used for the segments
     * @param precision precision passed on to the clip region
     * @param separate if {@code true} and the clip region is not continuous the line is split at unmarked vertices
     */
    @Override
    public void draw(final ScaledLinetype clip, final Transform3D transform, final int precision, final boolean separate) {
        // Reset first, so that a continuous draw or a path with fewer than two vertices leaves no
        // stale shapes.
        shapes = EMPTY_SHAPES;
        if (vertices.size() > 1) {

            // Scaled by the squared bounding-box diagonal, so it matches the squared-length
            // determinant tested in intersect; a 100 by 100 box gives 1e-16 times 20000, that is
            // 2e-12.
            double tolerance = 0.0000000000000001 * builder.getMin().vectorTo(builder.getMax()).lengthSquared();
            // A broken pattern with separate set is drawn piece by piece, and each piece's own
            // draw creates a fresh pattern iterator for that piece.
            if (clip != null && !clip.isContinuous() && separate) {
                Collection<PathBuilder> pieces = new LinkedList<PathBuilder>();
                PathBuilder sub = null;
                // Each vertex not marked visited ends the current piece and starts the next one,
                // so the interior arc vertices that fromCurves marks never split a piece.
                for (PathPoint v : vertices) {
                    if (sub == null) {
                        sub = new PathBuilder();
                        // The first vertex only opens the first piece.
                        sub.addTaperedPoint(v, v.getStartWidth(), v.getEndWidth(), v.getSource());
                        continue;
                    } else {
                        sub.addTaperedPoint(v, v.getStartWidth(), v.getEndWidth(), v.getSource());
                    }

                    if (!v.isVisited()) {
                        pieces.add(sub);
                        sub = new PathBuilder();
                        sub.addTaperedPoint(v, v.getStartWidth(), v.getEndWidth(), v.getSource());
                    }
                }
                // For a closed path, the piece still open after the loop runs back to the first
                // vertex and is kept only if it has length; for an open path that piece is not
                // collected.
                if (closed && sub != null) {
                    PathPoint v = vertices.get(0);
                    sub.addTaperedPoint(v, v.getStartWidth(), v.getEndWidth(), v.getSource());
                    if (sub.length > 0) {
                        pieces.add(sub);
                    }
                }

                Collection<Polyline> pathList = new LinkedList<Polyline>();
                Collection<DrawableShape<?>> shapeList = new LinkedList<DrawableShape<?>>();
                for (PathBuilder piece : pieces) {
                    // Passing separate as false stops a piece from being split again.
                    piece.draw(clip, transform, precision, false);
                    pathList.addAll(asList(piece.getSegments()));
                    shapeList.addAll(asList(piece.getShapes()));
                }
                built = true;
                paths = pathList.toArray(new Polyline[pathList.size()]);
                // Shapes are taken from the pieces only when the pieces produced polylines;
                // otherwise they stay empty.
                if (!pathList.isEmpty()) {
                    shapes = shapeList.toArray(new DrawableShape[shapeList.size()]);
                }
            } else {
                // The segments are built once and serve both the total length and the output.
                // No transform (outline) is the identity.
                List<Stepper> list = makeSegments(transform == null ? new AffineTransform3D() : new AffineTransform3D(transform));

                // The total transformed length lets the pattern iterator fit its dashes to the
                // whole path.
                double total = sumLengths(list);

                Alignment dashes = (clip == null) ? null : clip.createIterator(total, closed, precision);

                // Only a broken pattern applies dashes; a null clip, a null iterator or a
                // continuous pattern gives unbroken output.
                if (dashes != null && !clip.isContinuous()) {
                    built = true;
                    // Paths with width get outlined dashes with joined corners; zero-width paths
                    // get plain centre-line dashes.
                    SortPair<Polyline[], DrawableShape<?>[]> result = (hasWidth) ?
                            applyDashesWithJoins(dashes, list, precision) :
                            applyDashes(dashes, list);

                    paths = result.first;
                    shapes = result.second;
                } else {
                    built = false;

                    // Widths need offset outlines joined at the corners; without width, the raw
                    // vertices form a single polyline.
                    if (hasWidth) {
                        paths = joinSegments(list, tolerance);
                    } else {
                        paths = new Polyline[1];
                        // A closed path repeats its first vertex at the end, so four vertices give
                        // five points.
                        AwtPoint2D[] points = new AwtPoint2D[(closed) ? vertices.size() + 1 : vertices.size()];
                        int i = 0;
                        for (PathPoint v : vertices) {
                            points[i++] = v;
                        }
                        if (closed && !vertices.isEmpty()) {
                            points[i] = vertices.get(0);
                        }
                        paths[0] = new Polyline(points, false, isClosed());
                    }
                }
            }
        } else if (!vertices.isEmpty()) {
            // A lone vertex is drawn as a one-point polyline.
            paths = new Polyline[1];
            paths[0] = new Polyline(new AwtPoint2D[] {vertices.get(0)}, false, false);
        } else {
            paths = EMPTY_PATHS;
        }
    }

    /**
     * Adds up each step's getLength.
     */
    private static double sumLengths(final Collection<Stepper> collection) {
        double total = 0;
        for (Stepper step : collection) {
            total += step.getLength();
        }
        return total;
    }

    /**
     * Join original segments. The given tolerance decides when offset lines are
     * considered parallel.
     */
    private Polyline[] joinSegments(List<Stepper> list, double tolerance) {
        Collection<Polyline> collection = new LinkedList<Polyline>();

        // Points are stored in pairs, first offset side then second side, one pair per
        // cross-section. Four per step is enough: an open path of n steps needs 2 for the start,
        // at most 4 for each of its n−1 joins and 2 for the end, which is 4n in all.
        AwtPoint2D[] points = new AwtPoint2D[4 * list.size()];
        AwtPoint2D[] firstSide = new AwtPoint2D[4];
        AwtPoint2D[] secondSide = new AwtPoint2D[4];
        AwtPoint2D[] temp = null;
        int i = 0;
        // For a closed path the first join runs from the final step into the first one, so no
        // start pair is written.
        Stepper last = (isClosed()) ? list.get(list.size() - 1) : null;

        if (!isClosed()) {
            AwtPoint2D[] startPoints = list.get(0).startPoints();
            points[i++] = startPoints[0];
            points[i++] = startPoints[1];
        }

        // Cleared at the first break, because once a ring is cut none of its polylines is closed.
        boolean closedFlag = isClosed();
        for (Stepper next : list) {
            if (last != null) {
                AwtPoint2D[] lastStart = last.startPoints();
                AwtPoint2D[] lastEnd = last.endPoints();
                AwtPoint2D[] nextStart = next.startPoints();
                AwtPoint2D[] nextEnd = next.endPoints();

                // Each side's four points describe the line of the last step and the line of the
                // next step, which is the form intersect expects.
                firstSide[0] = lastStart[0];
                firstSide[1] = lastEnd[0];
                firstSide[2] = nextStart[0];
                firstSide[3] = nextEnd[0];

                secondSide[0] = lastStart[1];
                secondSide[1] = lastEnd[1];
                secondSide[2] = nextStart[1];
                secondSide[3] = nextEnd[1];

                double cross = last.computeNormal().cross(next.computeNormal());
                // After a discontinuous step with nearly parallel normals an intersection would be
                // unreliable, so both the end pair and the start pair are kept as they are.
                if (last.isDiscontinuous() && (Math.abs(cross) < DEFAULT_SCALE)) {
                    // add point after last point and the start of the next segment
                    points[i++] = firstSide[1];
                    points[i++] = secondSide[1];

                    points[i++] = firstSide[2];
                    points[i++] = secondSide[2];
                } else {
                    AwtPoint2D secondCorner;
                    AwtPoint2D firstCorner;

                    // Polyline2d.DEFAULT_LENGTH_VALUE is the dot-product threshold; at or below it
                    // both corners stay null, which forces a break below.
                    if (last.computeNormal().dot(next.computeNormal()) <= Polyline2d.DEFAULT_LENGTH_VALUE) {
                        // angle too wide for a miter join
                        firstCorner = null;
                        secondCorner = null;
                    } else {
                        firstCorner = intersect(firstSide, tolerance);
                        secondCorner = intersect(secondSide, tolerance);
                    }

                    // The outline continues through a single corner pair only when both sides
                    // meet.
                    if (firstCorner != null && secondCorner != null) {
                        // add intersection
                        // continue normally
                        points[i++] = firstCorner;
                        points[i++] = secondCorner;
                    } else {
                        // add point after last point
                        // close segment
                        // start new segment starting with firstSide[2] and secondSide[2]
                        points[i++] = firstSide[1];
                        points[i++] = secondSide[1];

                        // The first break of a closed ring keeps its points so they can be
                        // appended after the last step, which turns the ring into one open
                        // polyline that starts at that break.
                        if (closedFlag) {
                            // remember values and add to end
                            temp = copyPrefix(i, points);
                        } else {
                            collection.add(new Polyline(points, i, true, closedFlag));
                        }
                        closedFlag = false;

                        // Restarts at the start of the array with the next step's start pair.
                        i = 0;

                        points[i++] = firstSide[2];
                        points[i++] = secondSide[2];
                    }
                }
            }

            last = next;
        }

        // Open paths end with the last step's end pair; closed paths append the remembered prefix,
        // if there is one.
        if (!isClosed()) {
            AwtPoint2D[] endPoints = list.get(list.size() - 1).endPoints();
            points[i++] = endPoints[0];
            points[i++] = endPoints[1];
        } else if (temp != null) {
            for (AwtPoint2D point : temp) {
                points[i++] = point;
            }
        }
        // The final polyline is closed only when a closed ring had no break.
        collection.add(new Polyline(points, i, true, closedFlag));

        return collection.toArray(new Polyline[collection.size()]);
    }

    /**
     * Copies the first count entries into a new array, so later writes to source leave the copy
     * unchanged.
     */
    private static AwtPoint2D[] copyPrefix(int count, AwtPoint2D[] source) {
        AwtPoint2D[] copy = new AwtPoint2D[count];
        System.arraycopy(source, 0, copy, 0, count);
        return copy;
    }

    /**
     * Intersect the line through the first two points with the line through the last two points.
     *
     * @return {@code null} if the lines are parallel, otherwise the intersection point
     */
    private static AwtPoint2D intersect(AwtPoint2D[] pts, double epsilon) {
        // check for degenerate case
        if (pts[1].x == pts[2].x && pts[1].y == pts[2].y) {
            // When the two lines share their inner point, that point is the corner and no division
            // is needed.
            return new AwtPoint2D(pts[1].x, pts[1].y);
        }
        Vector2D dir1 = pts[1].differenceTo(pts[0]);
        Vector2D dir2 = pts[3].differenceTo(pts[2]);
        Vector2D offset = pts[2].differenceTo(pts[0]);
        // Cross product of the two directions; its magnitude shrinks to zero as the lines become
        // parallel.
        double det = dir1.x * dir2.y - dir1.y * dir2.x;
        if (Math.abs(det) < epsilon) {
            return null;
        }
        // Solves for the parameter along the first line: with dir1=(1,0), dir2=(0,1) and
        // offset=(2,1), det is 1 and t is 2, which gives pts[0] plus (2,0).
        double t = (offset.x * dir2.y - offset.y * dir2.x) / det;
        return new AwtPoint2D(pts[0].x + t * dir1.x, pts[0].y + t * dir1.y);
    }

    /**
     * Compute path segments and shapes for the given parameters.
     *
     * @param dashes The dash pattern iterator
     * @param list   The segments
     *
     * @return The pair of segments and shapes for the parameters
     */
    private SortPair<Polyline[], DrawableShape<?>[]> applyDashes(final Alignment dashes, final List<Stepper> list) {
        // Walks the pattern along the steps, keeping a current step and a position on it. A zero
        // value places a one-point dot, a positive value extends the current dash across as many
        // steps as it needs, and a negative value ends the dash, skips a gap and places the
        // element's unit shape at the gap's end.
        int size = vertices.size();
        List<Polyline> pathList = new ArrayList<Polyline>(size);
        List<DrawableShape<?>> shapeList = new LinkedList<DrawableShape<?>>();

        List<AwtPoint2D> current = null;
        Iterator<Stepper> iterator = list.iterator();
        // Needs at least one step, which draw ensures by requiring two vertices.
        Stepper step = iterator.next();
        double position = 0;
        // Stops when the pattern stops repeating or the last step is used up.
        while (dashes.isRepeating() && step != null) {
            Spacing spacing = dashes.getSpacing();
            double dash = spacing.getValue();
            double scale = step.getScale();

            // A dot leaves the position unchanged and skips shape placement.
            if (dash == 0.0) {
                pathList.add(new Polyline(new AwtPoint2D[] {step.pointAt(position)}, false, false));
                continue;
            } else if (dash > 0.0) {
                if (current == null) {
                    current = new LinkedList<AwtPoint2D>();
                }
                // A dash longer than the rest of the step takes the step's point and carries the
                // remainder over: with steps of length 3 and 5, a dash of 4 from position 0 spends
                // 3 on the first step and ends at position 1 on the second.
                while (step.getLength() - position < dash) {
                    current.add(step.pointAt(position));
                    dash -= step.getLength() - position;
                    position = 0.0;
                    if (iterator.hasNext()) {
                        step = iterator.next();
                        step.getScale();
                    } else {
                        // The path ends inside the dash, so the dash is cut at the last step's
                        // end.
                        current.add(step.pointAt(step.getLength()));
                        pathList.add(new Polyline(current.toArray(new AwtPoint2D[current.size()]), false, false));
                        current = null;
                        step = null;
                        break;
                    }
                }
                if (dash > 0.0 && step != null) {
                    // Adds the point at the current position and the point dash further along, and
                    // leaves the position at the dash's end.
                    current.add(step.pointAt(position));
                    position = position + dash;
                    current.add(step.pointAt(position));
                }
                // shapes are only placed after gaps
                continue;
            } else {
                // Negative values are gaps; a gap first emits any dash in progress.
                double gap = -dash;
                if (current != null) {
                    pathList.add(new Polyline(current.toArray(new AwtPoint2D[current.size()]), false, false));
                    current = null;
                }
                // Skips the whole steps that the gap overruns; running out of steps sets step to
                // null, so the shape goes to the end of the path.
                for (; step.getLength() - position < gap; step = iterator.next()) {
                    gap -= step.getLength() - position;
                    position = 0.0;
                    if (!iterator.hasNext()) {
                        step = null;
                        break;
                    }
                }
                if (gap > 0.0 && step != null) {
                    position = position + gap;
                }
            }
            // The unit shape is scaled by the step's scale, rotated to the angle of the step
            // normal and moved to the gap's end point.
            DrawableShape shape = spacing.getUnit();
            if (shape != null) {
                AwtPoint2D point;
                Vector2D direction;
                if (step == null) {
                    // Past the end of the path, the last step's end point and normal are used.
                    Stepper lastStep = list.get(list.size() - 1);
                    point = lastStep.end;
                    direction = lastStep.computeNormal();
                } else {
                    point = step.pointAt(position);
                    direction = step.computeNormal();
                }
                shapeList.add(shape.transformed(Transforms.translation3DFrom2D(point)
                        .multiply(Transforms.uniformScale3D(scale)
                                .multiply(Transforms.rotation3D(atan2(direction.y, direction.x))))));
            }
        }
        // A dash still open when the pattern stops repeating is emitted here.
        if (current != null) {
            pathList.add(new Polyline(current.toArray(new AwtPoint2D[current.size()]), false, false));
        }

        return SortPair.of(
                pathList.toArray(new Polyline[pathList.size()]),
                shapeList.isEmpty() ? EMPTY_SHAPES : shapeList.toArray(new DrawableShape[shapeList.size()]));
    }

    /**
     * Builds one Stepper per consecutive vertex pair under the transform, plus a closing step for
     * a closed path unless its last vertex equals its first; four closed vertices give four steps.
     */
    private List<Stepper> makeSegments(final AffineTransform3D m) {
        int size = vertices.size();
        List<Stepper> list = new ArrayList<Stepper>(size + 1);
        PathPoint[] points = vertices.toArray(new PathPoint[size]);

        for (int i = 0; i < points.length - 1; i++) {
            list.add(new Stepper(points[i], points[i + 1], m));
        }
        if (isClosed() && !points[points.length - 1].equals(points[0])) {
            list.add(new Stepper(points[points.length - 1], points[0], m));
        }
        return list;
    }

    /**
     * Compute path segments and shapes for the given parameters.
     *
     * @param dashes The dash pattern iterator
     * @param list   The segments
     *
     * @return The pair of segments and shapes for the parameters
     */
    private SortPair<Polyline[], DrawableShape<?>[]> applyDashesWithJoins(final Alignment dashes, final List<Stepper> list, int precision) {
        // Follows the same walk as applyDashes, but each dash is gathered as a width-carrying
        // PathBuilder from the steps' segmentAt and split vertices, then outlined and expanded
        // into polylines; dots become the step's normalPoints.
        int size = vertices.size();
        List<Polyline> pathList = new ArrayList<Polyline>(size);
        List<DrawableShape<?>> shapeList = new LinkedList<DrawableShape<?>>();

        // atStart is set only for closed paths, and only until the first gap.
        boolean atStart = isClosed();
        PathBuilder head = null;
        PathBuilder current = null;
        Iterator<Stepper> iterator = list.iterator();
        Stepper step = iterator.next();
        double position = 0;
        while (dashes.isRepeating() && step != null) {
            Spacing spacing = dashes.getSpacing();
            double dash = spacing.getValue();
            double scale = step.getScale();

            if (dash == 0.0) {
                pathList.add(new Polyline(step.normalPoints(position), true, false));
            } else if (dash > 0.0) {
                PathBuilder target;
                // Before the first gap a dash goes into a fresh head builder; after it, dashes go
                // into current, which is created on demand.
                if (atStart) {
                    head = target = new PathBuilder();
                } else if (current == null) {
                    current = target = new PathBuilder();
                } else {
                    target = current;
                }
                while (step.getLength() - position < dash) {
                    target.appendVertex(step.segmentAt(position));
                    dash -= step.getLength() - position;
                    position = 0.0;
                    if (iterator.hasNext()) {
                        step = iterator.next();
                    } else {
                        target.appendVertex(step.segmentAt(step.getLength()));
                        // current is flushed here only when there is no head; otherwise both are
                        // left for the join after the loop.
                        if (current != null && head == null) {
                            current.outline(null, precision);
                            for (Polyline polyline : current.getSegments()) {
                                polyline.expand();
                                pathList.add(polyline);
                            }
                            current = null;
                        }
                        step = null;
                        break;
                    }
                }
                if (dash > 0.0 && step != null) {
                    // split gives the vertices at the dash's start and end on this step, and both
                    // are appended to the dash.
                    PathPoint[] parts = step.split(position, position + dash);
                    position = position + dash;
                    target.appendVertex(parts[0]);
                    target.appendVertex(parts[1]);
                }
            } else {
                // Any gap ends the leading run, so later dashes go to current.
                atStart = false;
                if (current != null) {
                    // outline turns the width-carrying dash into joined offset polylines, and
                    // expand is applied to each of them before it is collected.
                    current.outline(null, precision);
                    for (Polyline polyline : current.getSegments()) {
                        polyline.expand();
                        pathList.add(polyline);
                    }
                    current = null;
                }
                double gap = dash * -1.0;
                for (; step.getLength() - position < gap; step = iterator.next()) {
                    gap -= step.getLength() - position;
                    position = 0.0;
                    if (!iterator.hasNext()) {
                        step = null;
                        break;
                    }
                }
                if (gap > 0.0 && step != null) {
                    position = position + gap;
                }
            }
            // Unlike applyDashes, every element here, dots and dashes included, may place its unit
            // shape at the current position, scaled and rotated to the step normal.
            DrawableShape shape = spacing.getUnit();
            if (shape != null) {
                AwtPoint2D point;
                Vector2D direction;
                if (step == null) {
                    Stepper lastStep = list.get(list.size() - 1);
                    point = lastStep.end;
                    direction = lastStep.computeNormal();
                } else {
                    point = step.pointAt(position);
                    direction = step.computeNormal();
                }
                shapeList.add(shape.transformed(Transforms.translation3DFrom2D(point)
                        .multiply(Transforms.uniformScale3D(scale))
                        .multiply(Transforms.rotation3D(atan2(direction.y, direction.x)))));
            }
        }

        // a dash at the start of a closed path is joined with the last dash
        if (current == null) current = head;
        else if (head != null) {
            // head's vertices follow current's, so the closing dash runs through the start of the
            // path; a vertex that coincides with current's last vertex is dropped by appendVertex.
            for (PathPoint vertex : head.vertices) {
                current.appendVertex(vertex);
            }
        }

        // Emits the final dash, or head alone when no later dash was started.
        if (current != null && !current.vertices.isEmpty()) {
            current.outline(null, precision);
            for (Polyline polyline : current.getSegments()) {
                polyline.expand();
                pathList.add(polyline);
            }
        }

        // If the pattern still repeats and getSpacing now yields a zero value, a dot is also added
        // at the last step's end.
        if (dashes.isRepeating() && dashes.getSpacing().getValue() == 0.0) {
            Stepper lastStep = list.get(list.size() - 1);
            pathList.add(new Polyline(lastStep.endPoints(), true, false));
        }

        return SortPair.of(
                pathList.toArray(new Polyline[pathList.size()]),
                shapeList.isEmpty() ? EMPTY_SHAPES : shapeList.toArray(new DrawableShape[shapeList.size()]));
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isFilled() {
        // Filled only when some width was set and the path has length.
        return hasWidth && (length > 0);
    }

    @Override
    public boolean isVisible() {
        // True after a draw that applied a broken pattern; continuous draws clear it, and draws
        // with fewer than two vertices leave it unchanged.
        return built;
    }

    @Override
    public Polyline[] getSegments() {
        // null before the first draw.
        return paths;
    }

    @Override
    public DrawableShape<?>[] getShapes() {
        return shapes;
    }

    /**
     * Create a new {@link PathBuilder} by translating a chain of curves.
     *
     * @param list The list of curves describing the segment.
     * @param closed Set if the path is closed.
     * @param precision The number of segments used for a half circle.
     *
     * @return a new PolyLine representing the curve chain.
     */
    public static PathBuilder fromCurves(final List<? extends Segment> list, final boolean closed, final int precision) {
        // Flattens bulged segments into arcs. A bulge b gives an included angle of 4·atan(b), so
        // b=1 is a half circle, and each arc yields ceil(precision·|angle|/π) vertices from the
        // segment's point up to, but not including, the next point; a closed list also arcs from
        // its last segment back to its first.
        PathBuilder path = new PathBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Segment segment = list.get(i);
            // The last segment of an open list has no next segment and is added as a plain vertex.
            Segment next = (i < size - 1) ? list.get(i + 1) : closed ? list.get(0) : null;
            if (segment.getBulge() != 0 && next != null) {
                AwtPoint2D center = new AwtPoint2D();
                double angle = 4.0 * atan(segment.getBulge());
                ShapeData chord = next.vectorTo(segment);
                double chordLength = chord.angle();
                // A zero chord adds no vertex at all for this segment.
                if (chordLength != 0.0) {
                    ShapeData unit = chord.divided(1.0 / chordLength);
                    // A chord of 2 with bulge 1 gives radius 1; the sign follows the bulge and
                    // decides the side of the centre before the radius is made positive below.
                    double radius = chordLength / (2.0 * sin(angle / 2.0));
                    // The centre is the chord midpoint moved along the chord's perpendicular by
                    // radius minus bulge·chord/2; for a half circle that distance is 0, so the
                    // centre stays on the midpoint.
                    center.x = (segment.getX() + next.getX()) / 2.0 - (radius - segment.getBulge() * chordLength / 2.0) * unit.getY();
                    center.y = (segment.getY() + next.getY()) / 2.0 + (radius - segment.getBulge() * chordLength / 2.0) * unit.getX();
                    // With precision 16, a half circle gives 16 steps.
                    int steps = (int) ceil(precision * abs(angle) / PI);
                    double phi = atan2(segment.getY() - center.y, segment.getX() - center.x);
                    double stepAngle = angle / steps;
                    if (radius < 0.0) {
                        radius = -radius;
                    }
                    double startValue = segment.getStartWidth();
                    // Widths change linearly along the arc: vertex s starts at start+s·valueStep
                    // and ends one valueStep further.
                    double valueStep = (segment.getEndWidth() - startValue) / steps;
                    for (int s = 0; s < steps; s++) {
                        PathPoint vertex = new PathPoint(center.x + radius * cos(phi), center.y + radius * sin(phi), startValue + s * valueStep, startValue + (s + 1) * valueStep, center);
                        // Interior arc vertices are marked, so a separated draw does not split the
                        // arc there.
                        if (s > 0) {
                            vertex.markVisited();
                        }
                        path.appendVertex(vertex);
                        phi += stepAngle;
                    }
                }
            } else {
                path.appendVertex(new PathPoint(segment));
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    /**
     * Create a new {@link PathBuilder} by translating a chain of curves.
     *
     * @param segments The segments describing the curve.
     * @param closed Set if the path is closed.
     * @param tolerance The max difference from the real curve.
     *
     * @return a new PolyLine representing the curve chain.
     */
    public static PathBuilder fromCurves(final Segment[] segments, final boolean closed, final NumericTolerance tolerance) {
        return fromCurves(asList(segments), closed, tolerance);
    }

    /**
     * Create a new {@link PathBuilder} by translating a chain of curves.
     *
     * @param list The list of curves describing the segment.
     * @param closed Set if the path is closed.
     * @param tolerance The max difference from the real curve.
     *
     * @return a new PolyLine representing the curve chain.
     */
    public static PathBuilder fromCurves(List<? extends Segment> list, final boolean closed, final NumericTolerance tolerance) {
        // A relative tolerance becomes an absolute accuracy taken from the larger of the
        // bounding-box diagonal and the largest segmentArea of any arc; an absolute tolerance uses
        // its epsilon directly.
        double accuracy;
        if (!tolerance.isAbsolute()) {
            BoundingBox bb = new BoundingBoxImpl();
            Segment previous = null;
            double maxArea = 0.0;
            for (Segment segment : list) {
                bb.add(segment);
                if (previous != null) {
                    double width = previous.getBulge();
                    if (width != 0) {
                        maxArea = max(maxArea, segmentArea(width, segment.vectorTo(previous).angle()));
                    }
                }
                previous = segment;
            }
            if (closed && previous != null) {
                double width = previous.getBulge();
                if (width != 0) {
                    maxArea = max(maxArea, segmentArea(width, list.get(0).vectorTo(previous).angle()));
                }
            }
            // An invalid box, such as from an empty list, gives an empty builder.
            if (!bb.isValid()) {
                return new PathBuilder();
            }
            accuracy = tolerance.toleranceFor(max(maxArea, bb.getSize().length()));
        } else {
            accuracy = tolerance.getEpsilon();
        }
        PathBuilder path = new PathBuilder();
        int size = list.size();
        // A closed pair of equal ±1 bulges forms a full circle. When its uniform positive width
        // exceeds the chord by more than the 1.00001 margin, it is replaced by two TaperedPoints
        // whose width is half the excess; width 10 on chord 4 gives width 3.
        if (closed && size == 2) {
            Segment first = list.get(0);
            Segment second = list.get(1);
            if (abs(first.getBulge()) == 1.0 && second.getBulge() == first.getBulge()) {
                double value = first.getStartWidth();
                // Nonuniform or nonpositive widths keep the original segments.
                if (value <= 0.0 || value != first.getEndWidth() || value != second.getStartWidth() || value != second.getEndWidth()) {
                } else {
                    ShapeData chord = second.vectorTo(first);
                    double chordLength = chord.angle();
                    if (value > 1.00001 * chordLength) {
                        ModelEvent middle = first.plus(chord.divided(0.5));
                        double half = 0.5 * (value - chordLength);
                        ShapeData offset = chord.divided(0.5 * half / chordLength);
                        list = asList(new TaperedPoint[] {new TaperedPoint(middle.minus(offset), half), new TaperedPoint(middle.plus(offset), half)});
                    }
                }
            }
        }
        for (int i = 0; i < size; i++) {
            Segment segment = list.get(i);
            Segment next = (i < size - 1) ? list.get(i + 1) : closed ? list.get(0) : null;
            if (segment.getBulge() != 0 && next != null) {
                AwtPoint2D center = new AwtPoint2D();
                double angle = 4.0 * atan(segment.getBulge());
                ShapeData chord = next.vectorTo(segment);
                double chordLength = chord.angle();
                if (chordLength != 0.0) {
                    ShapeData unit = chord.divided(1.0 / chordLength);
                    double radius = chordLength / (2.0 * sin(angle / 2.0));
                    center.x = (segment.getX() + next.getX()) / 2.0 - (radius - segment.getBulge() * chordLength / 2.0) * unit.getY();
                    center.y = (segment.getY() + next.getY()) / 2.0 + (radius - segment.getBulge() * chordLength / 2.0) * unit.getX();
                    int circleSegments;
                    {
                        // Cosine of the half step angle whose sagitta equals the accuracy, from
                        // radius·(1−cos) = accuracy. Radius 10 and accuracy 0.1 give 0.99, whose
                        // acos is about 0.1415, and π divided by that rounds up to 23.
                        double cosine = 1.0 - accuracy / abs(radius);
                        if (cosine > 0.0 && cosine < 1.0) {
                            circleSegments = max(8, (int) ceil(PI / acos(cosine)));
                        } else if (cosine <= 0.0) {
                            circleSegments = CIRCLE_SEGMENTS;
                        } else {
                            Debug.warn("Zero accuracy not possible for arc approximation!");
                            circleSegments = 4096;
                        }
                    }
                    // At least two steps per arc; with 23 circle segments, a half circle gets 23
                    // steps.
                    int steps = max(2, (int) ceil(circleSegments * abs(angle) / PI));
                    double phi = atan2(segment.getY() - center.y, segment.getX() - center.x);
                    double stepAngle = angle / steps;
                    if (radius < 0.0) {
                        radius = -radius;
                    }
                    double startValue = segment.getStartWidth();
                    double valueStep = (segment.getEndWidth() - startValue) / steps;
                    for (int s = 0; s < steps; s++) {
                        PathPoint vertex = new PathPoint(center.x + radius * cos(phi), center.y + radius * sin(phi), startValue + s * valueStep, startValue + (s + 1) * valueStep, center);
                        if (s > 0) {
                            vertex.markVisited();
                        }
                        path.appendVertex(vertex);
                        phi += stepAngle;
                    }
                }
            } else {
                path.appendVertex(new PathPoint(segment));
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    /**
     * Returns 0.5·|bulge|·distance, or zero when either is zero; a bulge of 1 over a distance of 4
     * gives 2.
     */
    static double segmentArea(final double width, final double distance) {
        double abs = abs(width);
        if (abs == 0.0) {
            return 0.0;
        }
        if (distance == 0.0) {
            return 0.0;
        }
        return 0.5 * abs * distance;
    }

    @Override
    public List<Point2> getPoints(final Transform3D transform) {
        // Returns the vertices only, each passed through the transform; a closed path does not
        // repeat its first vertex.
        List<Point2> list = new ArrayList<Point2>(vertices.size());
        for (PathPoint vertex : vertices) {
            list.add(transform.transform(vertex));
        }
        return list;
    }

    @Override
    public int getSegmentCount() {
        // Counts vertices, not steps.
        return vertices.size();
    }

    @Override
    public void addBounds(BoundingBox bounds, final Transform3D transform) {
        // Replaces the stored paths and shapes with an unclipped outline at CIRCLE_SEGMENTS
        // precision before measuring them.
        outline(null, CIRCLE_SEGMENTS);
        addExtents(bounds, transform);
    }

    @Override
    public void addExtents(BoundingBox bounds, final Transform3D transform) {
        // Both may be null when no draw has run yet.
        if (paths != null) {
            for (Polyline polyline : paths) {
                polyline.addBounds(bounds, transform);
            }
        }
        if (shapes != null) {
            for (DrawableShape shape : shapes) {
                // Each shape is transformed and its path added; the polylines add their own bounds
                // under the transform.
                bounds.addSegments(shape.transformed(transform).getPath());
            }
        }
    }
}
