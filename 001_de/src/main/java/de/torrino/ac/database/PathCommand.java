/*
 * Collects a path of 3D vertices that may carry start and end widths, keeping a running length and
 * the edge vector on both ends of each edge as points are appended. Vertices come in through the
 * add methods or the two static factories, which replace bulged Linear entries by arc points.
 * close() may then join the end to the start, and after that no vertex can be added. draw(),
 * buildSegments and addBounds rebuild the segments, decorations and built fields as a plain
 * polyline, a width outline, a dash pattern or a set of sub-paths split at unflagged points. The
 * getters return only what the last build produced.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Collections2;
import unnamed.Coords3D;
import unnamed.DrawableShape;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.SortPair;
import unnamed.NumericTolerance;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector2D;
import unnamed.Vector3;

public class PathCommand implements Protoline {
    /**
     * Shared zero-length arrays, used when a draw yields no shapes or the path has no vertices.
     */
    private static final DrawableShape<?>[] EMPTY_DECORATIONS = new DrawableShape[0];
    private static final SubPath[] EMPTY_SEGMENTS = new SubPath[0];

    /**
     * Set once any appended vertex has a nonzero startParam or endParam. It selects the outline
     * and curved-dash branches in draw and feeds isFilled. It is set before the duplicate check in
     * appendVertex, so a dropped duplicate can still set it.
     */
    private boolean curved = false;
    /**
     * Sum of the distances between consecutive accepted vertices, plus the closing edge once
     * close() has run.
     */
    private double length = 0;

    /**
     * Vertices in insertion order; two consecutive equal points are never stored, because
     * appendVertex drops the second.
     */
    private final List<EdgePoint> vertices;
    private boolean closed = false;

    /**
     * True after draw built dashes or flag-split sub-paths, false after a plain or outlined build;
     * isVisible reports it.
     */
    private boolean built = false;

    /**
     * Most recently accepted vertex, null until the first one; appendVertex links the next edge to
     * it, and close() may move it back by one.
     */
    private EdgePoint lastVertex = null;

    /**
     * Output of the last build; both stay null until draw, buildSegments or addBounds has run,
     * which addExtents guards against.
     */
    private SubPath[] segments;
    private DrawableShape<?>[] decorations;

    public PathCommand() {
        vertices = new LinkedList<EdgePoint>();
    }

    public PathCommand(final int size) {
        vertices = new ArrayList<EdgePoint>(size);
    }

    public void addPoint(final Point2 point) {
        addXYPoint(point.getX(), point.getY(), point.getZ());
    }

    public void addCurvePoint(final Point2 point, final double startWidth, final double endWidth, final ModelEvent owner) {
        addCurveXY(point.getX(), point.getY(), point.getZ(), startWidth, endWidth, owner);
    }

    public void addXYPoint(final double x, final double y, final double z) {
        appendVertex(new EdgePoint(x, y, z));
    }

    public void addCurveXY(final double x, final double y, final double z, final double startWidth, final double endWidth, final ModelEvent owner) {
        appendVertex(new EdgePoint(x, y, z, startWidth, endWidth, owner));
    }

    /**
     * Records the edge to the previous vertex on both ends: the previous vertex gets it as its
     * second curve and the new one as its first curve, so each inner vertex knows its incoming and
     * outgoing edge. A point at zero distance from the previous one is dropped without error;
     * adding (1,2,0) twice keeps one vertex and leaves length unchanged.
     */
    private void appendVertex(final EdgePoint ep) {
        // Closing fixes the edge from the last vertex back to the first, so any further vertex is
        // refused with a RuntimeException.
        if (closed) throw new RuntimeException("Not allowed to add vertex to closed line.");

        if (ep.startParam != 0 || ep.endParam != 0) curved = true;

        if (lastVertex != null) {
            final Point32 toCurve = ep.differenceTo(lastVertex);

            final double delta = toCurve.length();
            if (delta == 0) {
                // Duplicated point
                return;
            }
            length += delta;

            lastVertex.setSecondCurve(toCurve);

            ep.setFirstCurve(toCurve);
        }

        lastVertex = ep;
        vertices.add(ep);
    }

    /**
     * Idempotent: a second call returns at once. With two or more vertices it adds the closing
     * edge to length and links the last and first vertex through one edge vector. With zero or one
     * vertex it only sets the flag.
     */
    public void close() {
        if (closed) return;
        closed = true;

        if (vertices.size() > 1) {
            final EdgePoint firstPoint = vertices.get(0);

            //noinspection ConstantConditions
            Point32 toCurve = firstPoint.differenceTo(lastVertex);
            length += toCurve.length();

            // Reached only if the total length, closing edge included, is still zero; the last
            // vertex is removed and the closing edge is recomputed from the new last vertex.
            if (length == 0) {
                // Whole line has zero length: drop the last point
                vertices.remove(vertices.size() - 1);
                //noinspection ConstantConditions
                lastVertex = vertices.get(vertices.size() - 1);

                toCurve = firstPoint.differenceTo(lastVertex);
            }

            lastVertex.setSecondCurve(toCurve);
            firstPoint.setFirstCurve(toCurve);
        }
    }

    /**
     * Builds without a drawing transform and without flag splitting; a null clip region gives the
     * plain polyline or the width outline.
     */
    public void buildSegments(final ScaledLinetype clipRegion, final int arcSegmentCount) {
        draw(clipRegion, null, arcSegmentCount, false);
    }

    /**
     * Replaces the previous segments and decorations with a new build from the current vertices.
     * With two or more vertices it either draws the whole path (no clip region, a continuous one,
     * or splitByFlags false) or splits it at unflagged points and draws each part. A single vertex
     * becomes a one-point SubPath, and an empty path yields EMPTY_SEGMENTS.
     */
    @Override
    public void draw(ScaledLinetype clipRegion, Transform3D drawing, final int circleSegments, final boolean splitByFlags) {
        // Reset first, so a branch that produces no shapes leaves an empty array rather than the
        // shapes of an earlier draw.
        decorations = EMPTY_DECORATIONS;

        if (vertices.size() > 1) {
            if ((clipRegion == null || clipRegion.isContinuous()) || !splitByFlags) {
                List<SegmentWalker> offsetSpans = createOffsetSpans(new AffineTransform3D(drawing));
                // The pattern iterator is sized by the summed lengths of the spans built with the
                // drawing transform, not by the length field.
                final double totalLength = totalLength(offsetSpans);
                final Alignment alignment = clipRegion == null ? null : clipRegion.createIterator(totalLength, closed, circleSegments);

                // No pattern, or a continuous one, means one solid result; alignment is tested
                // first, so clipRegion is dereferenced only when it is non-null.
                if (alignment == null || clipRegion.isContinuous()) {
                    built = false;

                    // Paths with widths become offset outlines, and plain ones become a single
                    // polyline through the vertices themselves.
                    if (curved) {
                        segments = buildOffsetSegments(offsetSpans);
                    } else {
                        segments = new SubPath[1];
                        // Closed paths repeat the first vertex at the end, so a triangle A,B,C
                        // gives the four points A,B,C,A.
                        final Vector3[] copy = new Vector3[closed ? vertices.size() + 1 : vertices.size()];
                        int idx = 0;
                        for (EdgePoint vertex : vertices) {
                            copy[idx++] = vertex;
                        }
                        if (closed && !vertices.isEmpty()) {
                            copy[idx] = vertices.get(0);
                        }
                        segments[0] = new SubPath(copy, false, isClosed());
                    }
                } else {
                    // Dash output: every dash becomes its own SubPath, and the pattern may add
                    // placed shapes.
                    built = true;
                    final SortPair<SubPath[], DrawableShape<?>[]> res = curved
                            ? buildCurvedDashSegments(alignment, offsetSpans, circleSegments)
                            : buildDashSegments(alignment, offsetSpans);
                    segments = res.first;
                    decorations = res.second;
                }
            } else {
                // Each unflagged vertex after the first ends the current sub-path and also starts
                // the next, so neighbouring sub-paths share it; the first vertex's flag is never
                // read. For A, B flagged, C, D flagged, E this gives A-B-C and C-D-E.
                final Collection<PathCommand> subPaths = new LinkedList<PathCommand>();
                PathCommand currentPath = null;
                for (EdgePoint ep : vertices) {
                    if (currentPath == null) {
                        currentPath = new PathCommand();
                        currentPath.addCurvePoint(ep, ep.getStartWidth(), ep.getEndWidth(), ep.getOwner());
                    } else {
                        currentPath.addCurvePoint(ep, ep.getStartWidth(), ep.getEndWidth(), ep.getOwner());
                        if (!ep.isFlagged()) {
                            // Unflagged point ends the current sub-path and starts the next one
                            subPaths.add(currentPath);

                            currentPath = new PathCommand();
                            currentPath.addCurvePoint(ep, ep.getStartWidth(), ep.getEndWidth(), ep.getOwner());
                        }
                    }
                }
                // The trailing sub-path is kept only if appending the first vertex gives it a
                // positive length.
                if (closed && currentPath != null) {
                    // Closed paths end with their first point
                    final EdgePoint ep = vertices.get(0);
                    currentPath.addCurvePoint(ep, ep.getStartWidth(), ep.getEndWidth(), ep.getOwner());
                    if (currentPath.length > 0) {
                        subPaths.add(currentPath);
                    }
                }

                final Collection<SubPath> tmpPaths = new LinkedList<SubPath>();
                final Collection<DrawableShape<?>> tmpHandles = new LinkedList<DrawableShape<?>>();
                for (PathCommand path : subPaths) {
                    // Sub-paths are drawn with splitByFlags false, so the recursion stops after
                    // one level; their segments and shapes are gathered in order.
                    path.draw(clipRegion, drawing, circleSegments, false);
                    tmpPaths.addAll(Collections2.asList(path.getSegments()));
                    tmpHandles.addAll(Collections2.asList(path.getShapes()));
                }
                built = true;

                //noinspection ToArrayCallWithZeroLengthArrayArgument
                segments = tmpPaths.toArray(new SubPath[tmpPaths.size()]);
                // Shapes are copied only when some segment was produced; otherwise decorations
                // keeps the empty array set at the top.
                if (!tmpPaths.isEmpty()) {
                    //noinspection ToArrayCallWithZeroLengthArrayArgument
                    decorations = tmpHandles.toArray(new DrawableShape[tmpHandles.size()]);
                }
            }
        } else if (!vertices.isEmpty()) {
            // One vertex gives a single-point SubPath that is not closed.
            segments = new SubPath[1];
            segments[0] = new SubPath(new Vector3[]{vertices.get(0)}, false, false);
        } else {
            segments = EMPTY_SEGMENTS;
        }
    }

    /**
     * Adds up getLength of every span, giving zero for an empty list.
     */
    private static double totalLength(final Collection<SegmentWalker> spans) {
        double totalLength = 0;
        for (SegmentWalker span : spans) {
            totalLength += span.getLength();
        }
        return totalLength;
    }

    /**
     * Builds the outline of a path with widths as strips of point pairs, one point on each side of
     * the centre line (index 0 and 1 of the span side points). Consecutive spans are joined at the
     * intersection of their offset lines when a miter is allowed. Otherwise the strip ends at the
     * previous span's end points and a new strip begins at the current span's start points. Needs
     * at least one span, which draw ensures by calling it only for two or more vertices.
     */
    private SubPath[] buildOffsetSegments(List<SegmentWalker> offsetSpans) {
        final Collection<SubPath> paths = new LinkedList<SubPath>();

        // Room for four points per span; an open path without breaks uses 2n+2 of them, e.g. 8 of
        // 12 for three spans: two start points, two per joint and two end points.
        final Vector3[] points = new Vector3[4*offsetSpans.size()];
        final Vector3[] a = new Vector3[4];
        final Vector3[] b = new Vector3[4];

        Vector3[] first = null;

        int pi = 0;

        // On a closed path the first joint pairs the last span with the first, so the corner at
        // the start vertex is joined like any other. An open path has no previous span and emits
        // the first span's start side points instead.
        SegmentWalker lastWalker = isClosed() ? (offsetSpans.get(offsetSpans.size()-1)) : null;

        if (!isClosed()) {
            final Vector3[] startSides = (offsetSpans.get(0)).startSidePoints();
            points[pi++] = startSides[0];
            points[pi++] = startSides[1];
        }

        // Becomes the closed flag of each saved strip. It is true only for a closed path in which
        // every joint got a miter, and the first break clears it for that strip and all later
        // ones.
        boolean useMiters = isClosed();

        for (SegmentWalker walker : offsetSpans) {
            if (lastWalker != null) {
                final Vector3[] lastA = lastWalker.startSidePoints();
                final Vector3[] lastB = lastWalker.endSidePoints();
                final Vector3[] walkerA = walker.startSidePoints();
                final Vector3[] walkerB = walker.endSidePoints();
                a[0] = lastA[0];
                a[1] = lastB[0];
                a[2] = walkerA[0];
                a[3] = walkerB[0];

                b[0] = lastA[1];
                b[1] = lastB[1];
                b[2] = walkerA[1];
                b[3] = walkerB[1];

                // A miter is tried only when the previous span has no different end and the dot
                // product of the two span normals is at most Polyline2d.DEFAULT_LENGTH_VALUE. Both
                // sides then need an intersection, or the joint becomes a break.
                final boolean shouldUseMiters = !lastWalker.hasDifferentEnd()
                        && (lastWalker.getNormalAt().dot(walker.getNormalAt()) <= Polyline2d.DEFAULT_LENGTH_VALUE);
                final Vector3 intersectionA = shouldUseMiters ? intersectOffsets(a) : null;
                final Vector3 intersectionB = shouldUseMiters ? intersectOffsets(b) : null;

                if (intersectionA != null && intersectionB != null) {
                    points[pi++] = intersectionA;
                    points[pi++] = intersectionB;
                } else {
                    // Bridge the gap between the offset points:
                    useMiters = false;
                    points[pi++] = a[1];
                    points[pi++] = b[1];
                    // On a closed path the strip before the first break is held back and appended
                    // to the last strip, so the strip that runs across the start vertex stays in
                    // one piece.
                    if (isClosed() && first == null) {
                        // For closed paths, keep the points for the first segment for later use
                        first = copyPrefix(pi, points);
                    } else {
                        // Now save the path:
                        paths.add(new SubPath(points, pi, true, useMiters));
                    }
                    // The next strip starts at the current span's start side points, and the
                    // buffer is refilled from index 0.
                    pi = 0;
                    points[pi++] = a[2];
                    points[pi++] = b[2];
                }
            }

            lastWalker = walker;
        }

        // An open path ends with the last span's end side points; a closed path with a break
        // appends the held-back first strip instead.
        if (!isClosed()) {
            final Vector3[] lastSides = (offsetSpans.get(offsetSpans.size() - 1)).endSidePoints();
            points[pi++] = lastSides[0];
            points[pi++] = lastSides[1];
        } else if (first != null) {
            for (Vector3 point : first) {
                points[pi++] = point;
            }
        }
        // Now save the last path:
        paths.add(new SubPath(points, pi, true, useMiters));

        return paths.toArray(new SubPath[paths.size()]);
    }

    /**
     * Returns a new array holding the first pi entries, so later writes to the shared buffer leave
     * it unchanged.
     */
    private static Vector3[] copyPrefix(final int pi, final Vector3[] sourcePoints) {
        final Vector3[] points = new Vector3[pi];
        System.arraycopy(sourcePoints, 0, points, 0, points.length);
        return points;
    }

    /**
     * Intersects the line through points[0] and points[1] with the line through points[2] and
     * points[3], both treated as infinite lines in x and y. Returns null when the 2D determinant
     * is zero, that is for parallel directions. The result keeps the z of points[0].
     */
    private static Vector3 intersectOffsets(Vector3[] points) {
        // When the first line's end meets the second line's start in x and y, that point is the
        // joint and no solving is needed; it keeps the z of points[1].
        if (points[1].x == points[2].x && points[1].y == points[2].y) {
            return new Vector3(points[1].x, points[1].y, points[1].z);
        }

        final Point32 vl10 = points[1].differenceTo(points[0]);
        final Point32 vl32 = points[3].differenceTo(points[2]);
        final Point32 v20 = points[2].differenceTo(points[0]);

        final double det = ((vl10.x) * (vl32.y)) - ((vl10.y) * (vl32.x));

        if (det == 0.0) return null;

        final double detIntersectA = ((v20.x * vl32.y) - (v20.y * vl32.x));
        // dA is the parameter along vl10, measured from points[0], found by Cramer's rule from the
        // 2D cross products above.
        final double dA = detIntersectA / det;

        final double x = points[0].x + dA * vl10.x;
        final double y = points[0].y + dA * vl10.y;
        return new Vector3(x, y, points[0].z);
    }

    /**
     * Cuts a path without widths into dashes from the alignment's spacing values. Zero places a
     * single point, a positive value draws that much length, and a negative value skips that much
     * length and then places the spacing's unit shape, if there is one. The position along the
     * spans carries over from entry to entry. The loop ends when the alignment stops repeating or
     * the spans run out. The first span is taken without a check.
     */
    private SortPair<SubPath[], DrawableShape<?>[]> buildDashSegments(Alignment alignment, List<SegmentWalker> spans) {
        final int length = vertices.size();

        final Collection<SubPath> buffer = new ArrayList<SubPath>(length);
        final Collection<DrawableShape<?>> decorationBuffer = new LinkedList<DrawableShape<?>>();
        // Points of the dash being built, null between dashes; consecutive positive values extend
        // the same dash, and only a gap or the end of the path emits it.
        List<Point2> openSegmentBuffer = null;

        Iterator<SegmentWalker> walkerIterator = spans.iterator();
        SegmentWalker walker = walkerIterator.next();
        double walkerPosition = 0;
        while (alignment.isRepeating() && walker != null) {
            final Spacing spacing = alignment.getSpacing();
            double toPlace = spacing.getValue();

            final double segmentScale = walker.getScale();

            if (toPlace == 0) {
                // One point
                buffer.add(new SubPath(new Vector3[]{walker.pointAt(walkerPosition)}, false, false));
            } else if (toPlace > 0) {
                // Build a segment
                if (openSegmentBuffer == null) {
                    openSegmentBuffer = new LinkedList<Point2>();
                }

                // Place a segment
                while (walker.getLength() - walkerPosition < toPlace) {
                    // Here the dash runs past the current span. With spans of 10 and 5, position 8
                    // and a dash of 4, the point at 8 is kept and 2 remain; the dash then gets the
                    // second span's points at 0 and 2 and stops at position 2.
                    openSegmentBuffer.add(walker.pointAt(walkerPosition));
                    toPlace -= (walker.getLength() - walkerPosition);
                    walkerPosition = 0;
                    if (walkerIterator.hasNext()) {
                        walker = walkerIterator.next();
                        walker.getScale();
                    } else {
                        // Exit both loops:
                        openSegmentBuffer.add(walker.pointAt(walker.getLength()));
                        buffer.add(new SubPath(openSegmentBuffer.toArray(new Vector3[openSegmentBuffer.size()]), false, false));
                        openSegmentBuffer = null;
                        walker = null;
                        break;
                    }
                }
                // The rest fits in the current span: the start and end of this piece are added and
                // the position moves forward.
                if (toPlace > 0 && walker != null) {
                    openSegmentBuffer.add(walker.pointAt(walkerPosition));
                    walkerPosition += toPlace;
                    openSegmentBuffer.add(walker.pointAt(walkerPosition));
                }
            } else {
                // A negative value is a gap of its absolute length.
                toPlace = -toPlace;

                if (openSegmentBuffer != null) {
                    // Finish current built segment
                    buffer.add(new SubPath(openSegmentBuffer.toArray(new Vector3[openSegmentBuffer.size()]), false, false));
                    openSegmentBuffer = null;
                }

                // Skips whole spans until the gap ends inside one, or stops at the end of the
                // path.
                while (walker.getLength() - walkerPosition < toPlace) {
                    toPlace -= (walker.getLength() - walkerPosition);
                    walkerPosition = 0;
                    if (walkerIterator.hasNext()) {
                        walker = walkerIterator.next();
                    } else {
                        // Exit both loops:
                        walker = null;
                        break;
                    }
                }
                if (toPlace > 0 && walker != null) {
                    walkerPosition += toPlace;
                }

                // The unit goes at the gap's end, or at the last span's end point if the gap ran
                // off the path. It is rotated to the angle of the span normal and scaled by the
                // scale of the span where this entry began.
                final DrawableShape<?> decoration = spacing.getUnit();
                if (decoration != null) {

                    Vector3 position;
                    Vector2D direction;
                    if (walker == null) {
                        final SegmentWalker lastSpan = spans.get(spans.size() - 1);
                        position = lastSpan.endPoint;
                        direction = lastSpan.getNormalAt();
                    } else {
                        position = walker.pointAt(walkerPosition);
                        direction = walker.getNormalAt();
                    }
                    decorationBuffer.add(decoration.transformed(
                            Transforms.translation3DOf((Coords3D) position)
                                    .multiply(Transforms.uniformScale3D(segmentScale)
                                                         .multiply(Transforms.rotation3D(Math.atan2(direction.y, direction.x))))
                    ));
                }
            }
        }
        // A dash still open when the pattern stops repeating is emitted as it stands.
        if (openSegmentBuffer != null) {
            // Finish current built segment
            buffer.add(new SubPath(openSegmentBuffer.toArray(new Vector3[openSegmentBuffer.size()]), false, false));
        }

        return SortPair.of(buffer.toArray(new SubPath[buffer.size()]),
                decorationBuffer.isEmpty() ? EMPTY_DECORATIONS : decorationBuffer.toArray(new DrawableShape[decorationBuffer.size()]));
    }

    /**
     * Creates one SegmentWalker per pair of consecutive vertices, all with the same transform. A
     * closing span from the last vertex to the first is added when the path is closed and the two
     * differ, so n vertices give n-1 or n spans.
     */
    private List<SegmentWalker> createOffsetSpans(final AffineTransform3D transform) {
        final int length = vertices.size();
        final List<SegmentWalker> spans = new ArrayList<SegmentWalker>(length + 1);
        final EdgePoint[] pv = vertices.toArray(new EdgePoint[length]);
        for (int i = 0; i < pv.length - 1; i++) {
            final EdgePoint vertex0 = pv[i];
            final EdgePoint vertex1 = pv[i + 1];
            spans.add(new SegmentWalker(vertex0, vertex1, transform));
        }
        if (isClosed() && !pv[pv.length - 1].equals(pv[0])) {
            spans.add(new SegmentWalker(pv[pv.length - 1], pv[0], transform));
        }
        return spans;
    }

    /**
     * Dash variant for paths with widths: each dash is built as its own PathCommand from
     * width-carrying sub-segments of the spans, then turned into outline strips by buildSegments
     * and expanded. Single points become side-point pairs. Unlike buildDashSegments, the spacing's
     * unit shape is placed after every entry, not only after gaps.
     */
    private SortPair<SubPath[], DrawableShape<?>[]> buildCurvedDashSegments(Alignment alignment, List<SegmentWalker> spans, final int circleSegments) {
        final int length = vertices.size();

        final Collection<SubPath> buffer = new ArrayList<SubPath>(length);
        final Collection<DrawableShape<?>> decorationBuffer = new LinkedList<DrawableShape<?>>();
        // Stays true on a closed path until the first gap; dashes before that gap go to
        // mainSegment, and later ones go to openSegment.
        boolean closedPath = isClosed();
        PathCommand mainSegment = null;
        PathCommand openSegment = null;

        Iterator<SegmentWalker> walkerIterator = spans.iterator();
        SegmentWalker walker = walkerIterator.next();
        double walkerPosition = 0;
        while (alignment.isRepeating() && walker != null) {
            final Spacing spacing = alignment.getSpacing();
            double toPlace = spacing.getValue();

            final double segmentScale = walker.getScale();

            if (toPlace == 0) {
                // One point
                final SubPath seg = new SubPath(walker.sidePoints(walkerPosition), true, false);
                buffer.add(seg);
            } else if (toPlace > 0) {
                // While the path is still closed, each dash starts a new main segment
                final PathCommand dashSegment;
                if (closedPath) {
                    mainSegment = dashSegment = new PathCommand();
                } else if (openSegment == null) {
                    openSegment = dashSegment = new PathCommand();
                } else {
                    dashSegment = openSegment;
                }

                // Place a segment
                while (walker.getLength() - walkerPosition < toPlace) {
                    // subSegment gives the width-carrying vertex at the current position;
                    // appendVertex drops it if it equals the dash's last vertex.
                    dashSegment.appendVertex(walker.subSegment(walkerPosition));
                    toPlace -= (walker.getLength() - walkerPosition);
                    walkerPosition = 0;
                    if (walkerIterator.hasNext()) {
                        walker = walkerIterator.next();
                    } else {
                        // Exit both loops:
                        dashSegment.appendVertex(walker.subSegment(walker.getLength()));

                        // A dash that reaches the path end is finished here only if it is an open
                        // dash; a main dash stays pending and is built after the loop.
                        if (openSegment != null) {
                            // Finish current built segment
                            openSegment.buildSegments(null, circleSegments);
                            for (SubPath openSeg : openSegment.getSegments()) {
                                openSeg.expand();
                                buffer.add(openSeg);
                            }
                            openSegment = null;
                        }
                        walker = null;
                        break;
                    }
                }
                if (toPlace > 0 && walker != null) {
                    // split yields the vertices at the dash's start and end positions within this
                    // span.
                    final EdgePoint[] points = walker.split(walkerPosition, walkerPosition+toPlace);
                    walkerPosition += toPlace;
                    dashSegment.appendVertex(points[0]);
                    dashSegment.appendVertex(points[1]);
                }

            } else {
                // The first gap ends the stretch in which dashes become the main segment.
                closedPath = false;
                toPlace = -toPlace;

                if (openSegment != null) {
                    // Finish current built segment
                    openSegment.buildSegments(null, circleSegments);
                    for (SubPath openSeg : openSegment.getSegments()) {
                        openSeg.expand();
                        buffer.add(openSeg);
                    }
                    openSegment = null;
                }

                while (walker.getLength() - walkerPosition < toPlace) {
                    toPlace -= (walker.getLength() - walkerPosition);
                    walkerPosition = 0;
                    if (walkerIterator.hasNext()) {
                        walker = walkerIterator.next();
                    } else {
                        // Exit both loops:
                        walker = null;
                        break;
                    }
                }
                if (toPlace > 0 && walker != null) {
                    walkerPosition += toPlace;
                }

            }
            // Placed after each entry, at the current position or at the last span's end if the
            // path ran out.
            final DrawableShape<?> decoration = spacing.getUnit();
            if (decoration != null) {

                Vector3 position;
                Vector2D direction;
                if (walker == null) {
                    final SegmentWalker lastSpan = spans.get(spans.size() - 1);
                    position = lastSpan.endPoint;
                    direction = lastSpan.getNormalAt();
                } else {
                    position = walker.pointAt(walkerPosition);
                    direction = walker.getNormalAt();
                }
                decorationBuffer.add(decoration.transformed(
                        Transforms.translation3DOf((Coords3D) position)
                                .multiply(Transforms.uniformScale3D(segmentScale))
                                .multiply(Transforms.rotation3D(Math.atan2(direction.y, direction.x)))
                ));
            }

        }
        // If no open dash is left, the pending main dash is built alone. Otherwise the main dash's
        // vertices are appended to the open one and both are built as one piece, with appendVertex
        // dropping a repeated joining point.
        if (openSegment == null) {
            openSegment = mainSegment;
        } else if (mainSegment != null) {
            for (EdgePoint edgePoint : mainSegment.vertices) {
                openSegment.appendVertex(edgePoint);
            }
        }
        if (openSegment != null && !openSegment.vertices.isEmpty()) {
            openSegment.buildSegments(null, circleSegments);
            for (SubPath openSeg : openSegment.getSegments()) {
                openSeg.expand();
                buffer.add(openSeg);
            }
        }

        // If the pattern still repeats with a zero spacing value, one more point is added at the
        // last span's end side points.
        if (alignment.isRepeating() && alignment.getSpacing().getValue() == 0) {
            final SegmentWalker lastWalker = spans.get(spans.size() - 1);
            final SubPath seg = new SubPath(lastWalker.endSidePoints(), true, false);
            buffer.add(seg);
        }

        return SortPair.of(buffer.toArray(new SubPath[buffer.size()]),
                decorationBuffer.isEmpty() ? EMPTY_DECORATIONS : decorationBuffer.toArray(new DrawableShape[decorationBuffer.size()]));
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Only a path with widths and a positive length is filled.
     */
    @Override
    public boolean isFilled() {
        return curved && length > 0;
    }

    /**
     * Reports whether the last draw built dashes or split sub-paths.
     */
    @Override
    public boolean isVisible() {
        return built;
    }

    /**
     * Returns the field itself, which is null before any build.
     */
    @Override
    public SubPath[] getSegments() {
        return segments;
    }

    @Override
    public DrawableShape<?>[] getShapes() {
        return decorations;
    }

    /**
     * Replaces each entry that has a nonzero bulge and an end point (the next entry, or the first
     * for the last entry of a closed list) by points on the arc between them. The arc angle is
     * 4·atan(bulge): bulge 1 gives π, a half circle whose radius is half the chord and whose
     * centre is the chord midpoint. The arc's own end point is not emitted, because it comes from
     * the next entry or from close().
     */
    public static PathCommand createCurvedPath(final List<? extends Linear> curves, final boolean isClosed, final int numberOfSegmentsPerCircle) {
        final PathCommand pc = new PathCommand();
        for (int ci = 0; ci < curves.size(); ci++) {
            Linear curve = curves.get(ci);

            final Linear endPoint;
            if (ci < curves.size() - 1) {
                endPoint = curves.get(ci + 1);
            } else if (isClosed) {
                endPoint = curves.get(0);
            } else {
                endPoint = null;
            }

            if (curve.getBulge() != 0 && endPoint != null) {
                final AwtPoint2D center = new AwtPoint2D();
                // Arc

                final double arcAngle = 4 * Math.atan(curve.getBulge());

                final Vector2D vref = new Vector2D(endPoint.vectorTo(curve));
                final double dist = vref.length();
                // A zero-length chord defines no arc, and the entry then adds no vertex at all.
                if (dist!=0) {
                    vref.scale(1/dist);
                    // Signed radius: a negative bulge makes it negative, which puts the centre on
                    // the other side of the chord.
                    final double rad = dist / (2 * Math.sin(arcAngle / 2));

                    center.x = (curve.getX()+endPoint.getX())/2 - (rad-(curve.getBulge()*dist/2))*vref.getY();
                    center.y = (curve.getY()+endPoint.getY())/2 + (rad-(curve.getBulge()*dist/2))*vref.getX();

                    // numberOfSegmentsPerCircle pieces per π of arc angle, rounded up; with 16, a
                    // half circle (bulge 1) gets 16 pieces.
                    final int segmentCount = (int) Math.ceil(numberOfSegmentsPerCircle * Math.abs(arcAngle) / Math.PI);
                    final double fAngle = Math.atan2(curve.getY() - center.y, curve.getX() - center.x);
                    final double sAngle = arcAngle / segmentCount;

                    final double radius = (rad < 0 ? -rad : rad);

                    // Height and width are interpolated linearly over the pieces, and each arc
                    // point carries the width at the start and end of its piece.
                    final double w0 = curve.getStartWidth(), w1 = curve.getEndWidth();
                    final double hi = (endPoint.getZ() - curve.getZ()) / segmentCount;
                    final double wi = (w1 - w0) / segmentCount;
                    double phi = fAngle;
                    for (int i = 0; i < segmentCount; ++i) {
                        final EdgePoint arcPoint = new EdgePoint(
                                center.x + radius * Math.cos(phi),
                                center.y + radius * Math.sin(phi),
                                curve.getZ() + i * hi,
                                w0 + i * wi,
                                w0 + (i+1) * wi,
                                center
                        );

                        // Points after the first are flagged; in draw's flag splitting only
                        // unflagged points end a sub-path, so an arc's later points never split
                        // it.
                        if (i>0) {
                            arcPoint.setFlagged();
                        }

                        pc.appendVertex(arcPoint);
                        phi += sAngle;
                    }
                }

            } else {
                pc.appendVertex(new EdgePoint(
                    curve
                ));
            }
        }
        if (isClosed) pc.close();

        return pc;
    }

    /**
     * Uses the same arc conversion as createCurvedPath, but the piece count follows from a maximum
     * deviation between chord and arc. An absolute tolerance gives that deviation directly.
     * Otherwise toleranceFor derives it from the larger of the biggest segmentArea over all bulged
     * segments (the closing one included) and the diagonal of the vertices' bounding box.
     */
    public static PathCommand createToleranceCurvedPath(final List<? extends Linear> curves, final boolean isClosed, final NumericTolerance transform) {
        final double maxAllowedDeviation;

        if (!transform.isAbsolute()) {
            final BoundingBox extents = new BoundingBoxImpl();
            double maxSegmentSize = 0;
            Linear lastLinear = null;
            for (Linear linear : curves) {
                extents.addVertex(linear);
                if (lastLinear != null) {
                    final double bulge = lastLinear.getBulge();
                    if (bulge != 0) {
                        final double curveSize = PathBuilder.segmentArea(bulge, linear.vectorTo(lastLinear).length());
                        maxSegmentSize = Math.max(maxSegmentSize, curveSize);
                    }
                }
                lastLinear = linear;
            }
            if (isClosed && lastLinear != null) {
                final double bulge = lastLinear.getBulge();
                if (bulge != 0) {
                    final double curveSize = PathBuilder.segmentArea(bulge, curves.get(0).vectorTo(lastLinear).length());
                    maxSegmentSize = Math.max(maxSegmentSize, curveSize);
                }
            }

            // When the bounding box does not report done, an empty path is returned.
            if (!extents.isDone()) return new PathCommand();

            maxAllowedDeviation = transform.toleranceFor(Math.max(maxSegmentSize, extents.getSize().length()));
        } else {
            maxAllowedDeviation = transform.getEpsilon();
        }

        final PathCommand pc = new PathCommand();
        final int curveCount = curves.size();
        for (int ci = 0; ci < curveCount; ci++) {
            Linear curve = curves.get(ci);

            final Linear endPoint;
            if (ci < curveCount - 1) {
                endPoint = curves.get(ci + 1);
            } else if (isClosed) {
                endPoint = curves.get(0);
            } else {
                endPoint = null;
            }

            if (curve.getBulge() != 0 && endPoint != null) {
                final AwtPoint2D center = new AwtPoint2D();
                // Arc

                final double arcAngle = 4 * Math.atan(curve.getBulge());

                final Vector2D vref = new Vector2D(endPoint.vectorTo(curve));
                final double dist = vref.length();
                if (dist!=0) {
                    vref.scale(1/dist);
                    final double radius = dist / (2 * Math.sin(arcAngle / 2));

                    center.x = (curve.getX()+endPoint.getX())/2 - (radius-(curve.getBulge()*dist/2))*vref.getY();
                    center.y = (curve.getY()+endPoint.getY())/2 + (radius-(curve.getBulge()*dist/2))*vref.getX();

                    // 1 - deviation/|radius| is the cosine of half the angle that one chord may
                    // span while its midpoint stays within the deviation of the arc, so
                    // π/acos(stepX) counts pieces per full circle. Radius 10 and deviation 0.1
                    // give stepX 0.99, acos about 0.1415 and 23 pieces.
                    final double stepX = 1 - maxAllowedDeviation/Math.abs(radius);
                    final int stepsSupposedToBe;
                    if (stepX > 0 && stepX < 1) {
                        stepsSupposedToBe = Math.max(8, (int) Math.ceil(Math.PI/Math.acos(stepX)));
                    } else if (stepX <= 0) {
                        stepsSupposedToBe = 8;
                    } else {
                        Debug.warn("Zero accuracy not possible for arc approximation!");
                        stepsSupposedToBe = 256*16;
                    }

                    // Pieces per π of arc angle, as in createCurvedPath but at least 2; the 23
                    // above give 23 pieces on a half circle.
                    final int segmentCount = Math.max(2, (int) Math.ceil(stepsSupposedToBe * Math.abs(arcAngle) / Math.PI));

                    final double fAngle = Math.atan2(curve.getY() - center.y, curve.getX() - center.x);
                    final double sAngle = arcAngle / segmentCount;

                    final double dotRadius = (radius < 0 ? -radius : radius);

                    final double w0 = curve.getStartWidth(), w1 = curve.getEndWidth();
                    final double hi = (endPoint.getZ() - curve.getZ()) / segmentCount;
                    final double wi = (w1 - w0) / segmentCount;
                    double phi = fAngle;
                    for (int i = 0; i < segmentCount; ++i) {
                        final EdgePoint arcPoint = new EdgePoint(
                                center.x + dotRadius * Math.cos(phi),
                                center.y + dotRadius * Math.sin(phi),
                                curve.getZ() + i * hi,
                                w0 + i * wi,
                                w0 + (i+1) * wi,
                                center
                        );

                        if (i>0) {
                            arcPoint.setFlagged();
                        }

                        pc.appendVertex(arcPoint);
                        phi += sAngle;
                    }
                }

            } else {
                pc.appendVertex(new EdgePoint(
                        curve
                ));
            }
        }
        if (isClosed) pc.close();

        return pc;
    }

    /**
     * Read-only view backed by the live vertex list.
     */
    public List<Point2> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    /**
     * With an identity transform the vertices themselves are returned as a read-only view;
     * otherwise each vertex is transformed into a new list.
     */
    @Override public List<Point2> getPoints(final Transform3D drawing) {
        final List<Point2> ret = new ArrayList<Point2>(vertices.size());
        if (drawing.isIdentity()) return Collections.unmodifiableList(vertices);
        for (EdgePoint vertex : vertices) {
            ret.add(drawing.transform(vertex));
        }
        return ret;
    }

    /**
     * Counts vertices, not the SubPaths held in segments.
     */
    @Override public int getSegmentCount() {
        return vertices.size();
    }

    /**
     * Rebuilds the segments with no clip region before measuring, which replaces any dash result
     * and shapes from an earlier draw.
     */
    @Override
    public void addBounds(final BoundingBox result, final Transform3D trans) {
        buildSegments(null, CIRCLE_SEGMENTS);

        addExtents(result, trans);
    }

    /**
     * Measures whatever the last build left: segments through their own addBounds, and shapes
     * through their transformed path. Nothing is added before the first build.
     */
    @Override
    public void addExtents(final BoundingBox result, final Transform3D trans) {
        if (segments != null) {
            for (SubPath segment : segments) {
                segment.addBounds(result, trans);
            }
        }

        if (decorations!=null) {
            for (DrawableShape<?> dec : decorations) {
                result.addSegments(dec.transformed(trans).getPath());
            }
        }
    }

}
