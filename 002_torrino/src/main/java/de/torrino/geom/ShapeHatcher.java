package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class for creating hatch patterns.
 */
@SuppressWarnings("SuspiciousNameCombination")
public class ShapeHatcher {
    /** Default flatness for (de-)construction of shapes */
    public static final double DEFAULT_FLATNESS = 0.01;

    /** empty array of Line2D - typed */
    @NotNull
    private static final Line2D[] EMPTY_LINE_ARRAY = {
    };

    /** Orders segments by their start position (y first, then x). */
    private static final Comparator<Segment> SEGMENT_START_COMPARATOR = Comparator.comparingDouble((Segment seg) -> seg.startY)
            .thenComparingDouble(seg -> seg.startX);
    /** Orders segments by their end position (y first, then x). */
    private static final Comparator<Segment> SEGMENT_END_COMPARATOR = Comparator.comparingDouble((Segment seg) -> seg.endY)
            .thenComparingDouble(seg -> seg.endX);

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef} and the
     * hatch lines will have an angle {@code angle} and a distance of {@code distance}.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param angle      angle (rad) of hatch lines
     * @param distance   hatch line distance
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByAngle(@NotNull Shape shape, @NotNull Point2D hatchRef, double angle, double distance, int maxSegments) {
        return createHatchShapeByAngle(shape, hatchRef, angle, distance, DEFAULT_FLATNESS, maxSegments);
    }

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef} and the
     * hatch lines will have an angle {@code angle} and a distance of {@code distance}.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param angle      angle (rad) of hatch lines
     * @param distance   hatch line distance
     * @param flatness   flatness for converting curved segments
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByAngle(@NotNull Shape shape, @NotNull Point2D hatchRef, double angle, double distance, double flatness, int maxSegments) {
        return createHatchShapeByAngle(shape, hatchRef, angle, distance, flatness, null, maxSegments);
    }

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef} and the
     * hatch lines will have an angle {@code angle} and a distance of {@code distance}.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param angle      angle (rad) of hatch lines
     * @param distance   hatch line distance
     * @param flatness   flatness for converting curved segments
     * @param pattern    dash pattern
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByAngle(@NotNull Shape shape, @NotNull Point2D hatchRef, double angle, double distance, double flatness, @Nullable double[] pattern, int maxSegments) {
        if (distance == 0) {
            throw new IllegalArgumentException("Parameter distance must not be 0!");
        }
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        // (cos, sin) is a unit direction and (-d*sin, d*cos) is perpendicular to it with length
        // |d|, so distance is the true line spacing. Example: angle 0 and distance 2 give
        // direction (1,0) and offset (0,2).
        return createHatchShape(shape, hatchRef, cosAngle, sinAngle, -distance * sinAngle, distance * cosAngle, flatness, pattern, maxSegments);
    }

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, int maxSegments) {
        return createHatchShapeByDirection(shape, hatchRef, dirX, dirY, offX, offY, DEFAULT_FLATNESS, maxSegments);
    }

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param flatness   flatness for converting curved segments
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     * @see #createHatchShapeByAngle(Shape, Point2D, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, int maxSegments) {
        return createHatchShapeByDirection(shape, hatchRef, dirX, dirY, offX, offY, flatness, null, maxSegments);
    }

    /**
     * Creates a hatch shape from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param flatness   flatness for converting curved segments
     * @param pattern    dash pattern
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatched shape
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     * @see #createHatchShapeByAngle(Shape, Point2D, double, double, int)
     */
    @NotNull
    public static Shape createHatchShapeByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, @Nullable double[] pattern, int maxSegments) {
        double dirLength = Math. sqrt(dirX * dirX + dirY * dirY);
        if (dirLength == 0) {
            throw new IllegalArgumentException("Parameter dirX and dirY must not both be 0!");
        }
        if (offX == 0 && offY == 0) {
            throw new IllegalArgumentException("Parameter offX and offY must not both be 0!");
        }
        // Only the direction is normalised; the offset is passed unchanged and need not be
        // perpendicular to it.
        return createHatchShape(shape, hatchRef, dirX / dirLength, dirY / dirLength, offX, offY, flatness, pattern, maxSegments);
    }


    /**
     * Creates hatch lines from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef} and the
     * hatch lines will have an angle {@code angle} and a distance of {@code distance}.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param angle      angle (rad) of hatch lines
     * @param distance   hatch line distance
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatch lines
     * @see #createHatchLinesByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Collection<Line2D[]> createHatchLinesByAngle(@NotNull Shape shape, @NotNull Point2D hatchRef, double angle, double distance, int maxSegments) {
        return createHatchLinesByAngle(shape, hatchRef, angle, distance, DEFAULT_FLATNESS, maxSegments);
    }

    /**
     * Creates hatch lines from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef} and the
     * hatch lines will have an angle {@code angle} and a distance of {@code distance}.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param angle      angle (rad) of hatch lines
     * @param distance   hatch line distance
     * @param flatness   flatness for converting curved segments
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatch lines
     * @see #createHatchShapeByDirection(Shape, Point2D, double, double, double, double, double, int)
     */
    @NotNull
    public static Collection<Line2D[]> createHatchLinesByAngle(@NotNull Shape shape, @NotNull Point2D hatchRef, double angle, double distance, double flatness, int maxSegments) {
        if (distance == 0) {
            throw new IllegalArgumentException("Parameter distance must not be 0!");
        }
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        return createHatchLines(shape, hatchRef, cosAngle, sinAngle, -distance * sinAngle, distance * cosAngle, flatness, null, maxSegments);
    }


    /**
     * Creates hatch lines from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatch lines
     * @see #createHatchLinesByDirection(Shape, Point2D, double, double, double, double, double, int)
     * @see #createHatchLinesByAngle(Shape, Point2D, double, double, int)
     */
    @NotNull
    public static Collection<Line2D[]> createHatchLinesByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, int maxSegments) {
        return createHatchLinesByDirection(shape, hatchRef, dirX, dirY, offX, offY, DEFAULT_FLATNESS, maxSegments);
    }

    /**
     * Creates hatch lines from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param flatness   flatness for converting curved segments
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatch lines
     * @see #createHatchLinesByDirection(Shape, Point2D, double, double, double, double, double, int)
     * @see #createHatchLinesByAngle(Shape, Point2D, double, double, int)
     */
    @NotNull
    public static Collection<Line2D[]> createHatchLinesByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, int maxSegments) {
        return createHatchLinesByDirection(shape, hatchRef, dirX, dirY, offX, offY, flatness, null, maxSegments);
    }

    /**
     * Creates hatch lines from the specified shape by applying the specified pattern.
     * The hatch reference point (position of some hatch line) will be at {@code hatchRef}, the hatch lines
     * will have a direction of {@code (dirX,dirY)} and the next hatch will be created at {@code (offX,offY)} offset.
     *
     * @param shape      the shape to be hatched
     * @param hatchRef   reference point for hatch
     * @param dirX       hatch line X direction
     * @param dirY       hatch line Y direction
     * @param offX       X offset of next hatch
     * @param offY       Y offset of next hatch
     * @param flatness   flatness for converting curved segments
     * @param pattern    dash pattern
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return hatch lines
     * @see #createHatchLinesByDirection(Shape, Point2D, double, double, double, double, double, int)
     * @see #createHatchLinesByAngle(Shape, Point2D, double, double, int)
     */
    @NotNull
    public static Collection<Line2D[]> createHatchLinesByDirection(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, @Nullable double[] pattern, int maxSegments) {
        double dirLength = Math. sqrt(dirX * dirX + dirY * dirY);
        if (dirLength == 0) {
            throw new IllegalArgumentException("Parameter dirX and dirY must not both be 0!");
        }
        if (offX == 0 && offY == 0) {
            throw new IllegalArgumentException("Parameter offX and offY must not both be 0!");
        }
        return createHatchLines(shape, hatchRef, dirX / dirLength, dirY / dirLength, offX, offY, flatness, pattern, maxSegments);
    }


    @NotNull
    private static Shape createHatchShape(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, @Nullable double[] pattern, int maxSegments) {
        Collection<Line2D[]> hatchLines = createHatchLines(shape, hatchRef, dirX, dirY, offX, offY, flatness, pattern, maxSegments);
        // Each hatch line is appended to an even-odd shape.
        GeneralShape hatch = GeometryTool.createGeneralShape(Winding.EvenOdd);
        //noinspection Convert2streamapi
        for (Line2D[] lineArray : hatchLines) {
            for (Line2D line : lineArray) {
                hatch.append(line, false);
            }
        }
        return hatch;
    }


    /**
     * Creates a hatch by intersecting many horizontal lines on several y positions with the shape.
     * @param shape the shape to hatch
     * @param hatchRef hatch point of reference
     * @param dirX hatch direction - x component
     * @param dirY hatch direction - y component
     * @param offX offset - x component
     * @param offY offset - y component
     * @param flatness flatness
     * @param pattern dash pattern
     * @param maxSegments maximum nr of allowed segments for the result shape
     * @return list of (dashed) lines
     */
    @NotNull
    private static Collection<Line2D[]> createHatchLines(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, @Nullable double[] pattern, int maxSegments) {
        // A non-positive limit always yields an empty result.
        if (maxSegments <= 0) {
            return Collections.emptyList();
        }

        Accuracy accuracy = new Accuracy(flatness, true);
        Collection<PolygonShape> polygonShapes = GeometryTool.createPolygonShapes(shape, accuracy);

        int loopId = 0;
        int lineId = -1;
        Angle originalAngle = Angle.atan2(dirY, dirX);

        // trafo world -> local
        // original point is translated towards origin and rotated to the X direction
        // (this is traditionally called local coordinates)
        Transformation2D trafo = Transformation2D
            .createRotation(originalAngle.invert())
            .mult(Transformation2D.createTranslation(-hatchRef.getX(), -hatchRef.getY()));

        // local -> world trafo
        Transformation2D reverseTrafo = Transformation2D.createTranslation(hatchRef.getX(), hatchRef.getY())
            .mult(Transformation2D.createRotation(originalAngle));

        // In local coordinates the hatch lines are horizontal, so the y part of the offset is the
        // spacing between lines.
        IVector2D offset = trafo.mult(new ImmutableVector2D(offX, offY));
        // An offset parallel to the hatch direction gives no spacing; the result is empty instead
        // of an exception.
        if (offset.getY() == 0) {
            return Collections.emptyList();
        }
        // The sweep only moves toward larger y, so a negative spacing, for example from a negative
        // distance, is flipped.
        if (offset.getY() < 0) {
            offset = offset.mult(-1);
        }

        LinkedList<Segment> segList = new LinkedList<>();
        double patternLength = 0;
        if (pattern != null) {
            for (double part : pattern) {
                patternLength += Math.abs(part);
            }
        }

        for (PolygonShape poly : polygonShapes) {
            int id;
            if (poly.isClosed()) {
                // Closed polygons get ids 0, 1, 2, ... and open polylines -1, -2, ...;
                // Segment.isClosed depends on this sign split.
                id = loopId++;
            } else {
                id = lineId--;
            }

            // convert each polygon part into a segList
            // on the way transform everything to "local coordinates"
            //noinspection ForLoopThatDoesntUseLoopVariable
            for (int i = poly.getNumberVertices() - 1; i > 0; i--) {
                // Edges run from vertex i to vertex i-1. Direction does not matter, because
                // Segment reorders its end points. A polygon with a single vertex contributes no
                // segment.
                segList.add(new Segment(id, trafo.mult(poly.getVertex2D(i)), trafo.mult(poly.getVertex2D(i - 1))));
            }
            if (poly.isClosed()) {
                // Only closed polygons get the edge from the last vertex back to the first, and
                // only with at least 3 vertices.
                if (poly.getNumberVertices() >= 3) {
                    segList.add(new Segment(id, trafo.mult(poly.getFirstVertex2D()), trafo.mult(poly.getLastVertex2D())));
                }
            }
        }

        // Empty when every polygon had fewer than two vertices.
        if (segList.isEmpty()) {
            return Collections.emptyList();
        }

        // sort segments by smallest y
        Collections.sort(segList, SEGMENT_START_COMPARATOR);


        List<Segment> active = new LinkedList<>();
        // The list is sorted by start y, so its first element holds the smallest y of all
        // segments.
        double firstY = segList.getFirst().startY;
        double maxY = Types.foldLeft(segList, Double.NEGATIVE_INFINITY, (m, it) -> Math.max(m, it.endY));

        // Example: firstY 0.5, maxY 10.5 and spacing 2 give ceil(5) = 5 lines. A shape with no
        // height gives 0 and is rejected below.
        final double maxNumberOfLines = Math.ceil((maxY - firstY) / offset.getY());
        if (maxNumberOfLines > maxSegments) {
            Debug.error("Aborting creating %0 hatch lines (maximum is set to %1)!", maxNumberOfLines, maxSegments);
            return Collections.emptyList();
        } else if (maxNumberOfLines < 1) {
            Debug.error("Aborting creation of hatch lines: no line created!");
            return Collections.emptyList();
        }

        // adjust first line y value
        double firstIndex = Math.ceil(firstY / offset.getY());
        // The first scan line is the lowest lattice line at or above firstY, so all lines pass
        // through hatchRef's lattice. Example: firstY 0.5 and spacing 2 give index 1 and y 2;
        // firstY -3 gives ceil(-1.5) = -1 and y -2.
        double startX = offset.getX() * firstIndex;
        double startY = offset.getY() * firstIndex;

        Collection<Line2D[]> hatchLines = new LinkedList<>();

        int nrOfLines = 0;
        // go through all scan lines
        for (double currY = startY; currY <= maxY; startX += offset.getX(), currY += offset.getY()) {
            // add new active segments
            while (!segList.isEmpty() && segList.getFirst().startY <= currY) {
                Segment seg = segList.removeFirst();
                // A segment counts for y in the half-open range [startY, endY), so a vertex shared
                // by two edges is crossed once, not twice. Segments lying entirely between two
                // scan lines, including horizontal ones, are dropped here and never become active.
                if (seg.endY > currY) {
                    active.add(seg);
                }
            }

            List<SegmentIntersection> xSections = new LinkedList<>();
            // for all active segments:
            // check if still active, then store the x values of the intersections
            for (ListIterator<Segment> it = active.listIterator(); it.hasNext(); ) {
                Segment seg = it.next();
                if (seg.endY <= currY) {
                    it.remove();
                } else {
                    if (seg.isHorizontal()) {
                        // horizontal segments have 2 sections
                        xSections.add(new SegmentIntersection(seg, seg.startX));
                        xSections.add(new SegmentIntersection(seg, seg.endX));
                    } else {
                        xSections.add(new SegmentIntersection(seg, seg.getIntersectionX(currY)));
                    }
                }
            }

            if (xSections.size() >= 2) {
                // sort body intersections by x
                Collections.sort(xSections);

                // Even-odd filling pairs the sorted intersections, so an odd count would shift
                // every following span. This must run after the sort, because the cleanup removes
                // by x order.
                if (xSections.size() % 2 != 0) {
                    // we have an odd number of intersections - impossible if boundary is closed!
                    cleanupIntersections(xSections);
                }

                // remove multiple intersections at same X position -
                // i.e. check every two intersections for same X
                for (ListIterator<SegmentIntersection> it = xSections.listIterator(); it.hasNext(); ) {
                    // Compares each pair of neighbours, not only disjoint pairs, because the else
                    // branch steps back one place. On equal x both entries go. After next, next,
                    // the first remove drops the second entry, previous returns the first and the
                    // second remove drops it.
                    double xValue = it.next().x;
                    if (it.hasNext()) {
                        if (xValue == it.next().x) {
                            // x values are the same, this handles
                            // (i) touching at just one point or
                            // (ii) horizontal segment plus intersection with non-horizontal segment
                            // both cases:  remove both intersections
                            it.remove();
                            it.previous();
                            it.remove();
                        } else {
                            it.previous();
                        }
                    }
                }

                // if there is anything left...
                if (!xSections.isEmpty()) {
                    // patternLength > 0 implies a non-null pattern. Each pair of intersections is
                    // one inside span, and a leftover odd entry is ignored.
                    if (patternLength > 0) {
                        List<Pair<Double>> mappedSections = new LinkedList<>();
                        int n = xSections.size() / 2;
                        for (int i = 0; i < n; i++) {
                            SegmentIntersection fromX = xSections.remove(0);
                            SegmentIntersection toX = xSections.remove(0);

                            // add ONLY dash segments to hatchLines
                            addMappedDashes(mappedSections, startX, fromX.x, toX.x, pattern, patternLength);
                        }
                        if (!mappedSections.isEmpty()) {
                            double y = currY;   // to "effectively final"
                            Collection<Line2D> mappedLines = Types.map(new ArrayList<>(mappedSections.size()), mappedSections, (Function1<Line2D, Pair>) pair -> {
                                IPoint2D p1 = reverseTrafo.mult(new ImmutablePoint2D((Double) pair.first, y));
                                IPoint2D p2 = reverseTrafo.mult(new ImmutablePoint2D((Double) pair.second, y));
                                return new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                            });
                            hatchLines.add(mappedLines.toArray(EMPTY_LINE_ARRAY));
                            nrOfLines += mappedLines.size();
                        }
                    } else {
                        // no pattern - simple loop creation
                        Line2D[] segments = new Line2D[xSections.size() / 2];
                        for (int i = 0; i < segments.length; i++) {
                            SegmentIntersection fromX = xSections.remove(0);
                            SegmentIntersection toX = xSections.remove(0);

                            // add complete line segment to hatchLines
                            IPoint2D p1 = reverseTrafo.mult(new ImmutablePoint2D(fromX.x, currY));
                            IPoint2D p2 = reverseTrafo.mult(new ImmutablePoint2D(toX.x, currY));
                            segments[i] = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                        }
                        hatchLines.add(segments);
                        nrOfLines += segments.length;
                    }
                }

                // Checked after every scan line. Exceeding the limit discards all lines built so
                // far, never returning a partial hatch.
                if (nrOfLines > maxSegments) {
                    Debug.error("Aborting after creating %0 hatch lines (maximum is set to %1)!", nrOfLines, maxSegments);
                    return Collections.emptyList();
                }
            }
        }

        return hatchLines;
    }

    /**
     * Drops one intersection to make the count even. It prefers the leftmost one coming from an
     * open polyline (negative border id). With no open polylines it drops the leftmost
     * intersection.
     */
    private static void cleanupIntersections(@NotNull List<SegmentIntersection> xSections) {
        int notClosed = Types.foldLeft(xSections, 0, (m, it) -> it.segment.isClosed() ? m : m + 1);
        if (notClosed != 0) {
            for (ListIterator<SegmentIntersection> it = xSections.listIterator(); it.hasNext(); ) {
                SegmentIntersection segInt = it.next();
                if (!segInt.segment.isClosed()) {
                    it.remove();
                    break;
                }
            }
        } else {
            // This should never happen!
            Debug.error("Odd number of intersections although there are no unclosed boundaries!");
            xSections.remove(0);
        }
    }

    /**
     * Adds the dash parts of the pattern that fall inside [from, to]. Positive or zero entries are
     * dashes, negative ones are gaps. start is first moved back to the last pattern start at or
     * before from. Example: start 0, from 7.3 and patternLength 3 give floor(2.43) = 2, so start
     * becomes 6. A dash that begins before from is clipped to from, and each dash is clipped to
     * to.
     */
    private static void addMappedDashes(@NotNull Collection<Pair<Double>> sections, double start, double from, double to, double[] pattern, double patternLength) {
        // move start to the last pattern begin before or at from
        start += Math.floor((from - start) / patternLength) * patternLength;

        int patIndex = 0;
        while (start <= to) {
            double dist = pattern[patIndex];
            if (start >= from) {
                if (dist >= 0) {
                    sections.add(Pair.createPair(start, Math.min(start + dist, to)));
                }
            } else if (dist >= 0 && start + dist >= from) {
                sections.add(Pair.createPair(from, Math.min(start + dist, to)));
            }
            start += Math.abs(dist);
            // Cycles through the pattern. The loop ends because the whole pattern advances start
            // by patternLength > 0.
            patIndex = (patIndex + 1) % pattern.length;
        }
    }


    @NotNull
    private static Collection<Line2D[]> _createHatchLines(@NotNull Shape shape, @NotNull Point2D hatchRef, double dirX, double dirY, double offX, double offY, double flatness, @Nullable double[] pattern, int maxSegments) {
        List<PolygonShape> polygonShapes = GeometryTool.createPolygonShapes(shape, new Accuracy(flatness, true));

        // determine how many lines are needed to cover the shape's bounding box
        Rectangle2D boundingBox = shape.getBounds2D();
        int fromI = Integer.MAX_VALUE;
        int toI = Integer.MIN_VALUE;
        Point2D bLT = new Point2D.Double(boundingBox.getMinX(), boundingBox.getMinY());
        Point2D bRT = new Point2D.Double(boundingBox.getMaxX(), boundingBox.getMinY());
        Point2D bRB = new Point2D.Double(boundingBox.getMaxX(), boundingBox.getMaxY());
        Point2D bLB = new Point2D.Double(boundingBox.getMinX(), boundingBox.getMaxY());
        Point2D[] boundingBoxPoints = {
            bLT, bRT, bRB, bLB
        };
        double det = -dirY * offX + dirX * offY;
        for (Point2D bb : boundingBoxPoints) {
            // rHit is the fractional hatch-line index through a box corner: cross(dir, corner -
            // ref) divided by cross(dir, offset).
            double rHit = (-dirY * (bb.getX() - hatchRef.getX()) + dirX * (bb.getY() - hatchRef.getY())) / det;
            if (rHit < fromI) {
                fromI = (int)Math.floor(rHit);
            }
            if (rHit > toI) {
                toI = (int)Math.ceil(rHit);
            }
        }

        // Example: direction (1,0), offset (0,2), reference (0,0) and a box spanning y 1 to 7 give
        // indices 0.5 to 3.5. That makes fromI 0 and toI 4, so lines run at y 0, 2, 4 and 6.
        int nrOfLines = toI - fromI;
        if (nrOfLines < 0 || nrOfLines > maxSegments) {
            Debug.error("Aborting creating %0 hatch lines (maximum is set to %1)!", nrOfLines, maxSegments);
            return Collections.emptyList();
        }

        double x = hatchRef.getX() + offX * fromI;
        double y = hatchRef.getY() + offY * fromI;

        double patternLength = 0;
        if (pattern != null) {
            for (double part : pattern) {
                patternLength += Math.abs(part);
            }
        }

        Collection<Line2D[]> hatchLines = new ArrayList<>(nrOfLines);
        try {
            for (int i = 0; i < nrOfLines; i++, x += offX, y += offY) {
                double[] cutPositions = calculateIntersectionParameters(polygonShapes, x, y, dirX, dirY);
                if (!(cutPositions == null || cutPositions.length == 0)) {
                    hatchLines.add(calculateLines(x, y, dirX, dirY, cutPositions, pattern, patternLength, maxSegments));
                    if (hatchLines.size() > maxSegments) {
                        Debug.error("Too many overall hatch pattern segments: %0 (maximum is set to %1)!", hatchLines.size(), maxSegments);
                        return Collections.emptyList();
                    }
                }
            }
        } catch (TooManySegmentsException e) {
            Debug.error("Too many segments in pattern line creation: %0 (maximum is set to %1)!", e.segments, maxSegments);
            return Collections.emptyList();
        }
        return hatchLines;
    }

    private static Line2D[] calculateLines(double x, double y, double dirX, double dirY, @NotNull double[] cutPositions, @Nullable double[] pattern, double patternLength, int maxNumberOfSegments) throws TooManySegmentsException {
        // A pattern with a single entry is drawn as solid lines.
        if (pattern != null && pattern.length > 1) {
            Collection<Line2D> lines = new LinkedList<>();
            for (int i = 0; i < cutPositions.length / 2; i++) {
                double startI = cutPositions[2 * i];
                double endI = cutPositions[2 * i + 1];
                final int nrOfPatternElements = (int)Math.ceil((endI - startI) / patternLength);
                // The limit is per span; the count is scaled by pattern.length / 2 to estimate the
                // resulting segments.
                if (nrOfPatternElements < 0 || nrOfPatternElements > maxNumberOfSegments / pattern.length * 2) {
                    throw new TooManySegmentsException(nrOfPatternElements / 2 * pattern.length);
                }

                // Phase of startI within the pattern, always in [0, patternLength). Example:
                // startI 7.3 and patternLength 3 give 1.3.
                double patternI = ((startI / patternLength) - Math.floor(startI / patternLength)) * patternLength;
                // find x in pattern
                int patI = 0;
                double patSum = 0;
                while (patSum < patternI) {
                    patSum += Math.abs(pattern[patI++]);
                }
                // After the walk, patSum is the part of entry patI - 1 still left beyond the
                // phase, so fromI is where the next entry begins.
                patSum -= patternI;
                double fromI = startI + patSum;

                // index currently points to the following entry
                if (patSum > 0 && pattern[patI - 1] > 0) {
                    double tmpEndI = Math.min(fromI, endI);
                    lines.add(new Line2D.Double(x + startI * dirX, y + startI * dirY, x + tmpEndI * dirX, y + tmpEndI * dirY));
                }

                // put lines into collection until the end of the range
                patI = patI % pattern.length;
                while (fromI + Math.abs(pattern[patI]) <= endI) {
                    double lineLength = pattern[patI];
                    if (lineLength < 0) {
                        fromI += -lineLength;
                    } else {
                        lines.add(new Line2D.Double(x + fromI * dirX, y + fromI * dirY, x + (fromI + lineLength) * dirX, y + (fromI + lineLength) * dirY));
                        fromI += lineLength;
                    }
                    patI = (patI + 1) % pattern.length;
                }
                if (fromI < endI && pattern[patI] > 0) {
                    lines.add(new Line2D.Double(x + fromI * dirX, y + fromI * dirY, x + endI * dirX, y + endI * dirY));
                }
            }
            return lines.toArray(EMPTY_LINE_ARRAY);
        } else {
            Line2D[] segments = new Line2D[cutPositions.length / 2];
            for (int i = 0; i < segments.length; i++) {
                int fromI = 2 * i;
                int toI = fromI + 1;
                segments[i] = new Line2D.Double(x + cutPositions[fromI] * dirX, y + cutPositions[fromI] * dirY, x + cutPositions[toI] * dirX, y + cutPositions[toI] * dirY);
            }
            return segments;
        }
    }

    @NotNull
    private static Collection<PolygonShape> flatten(@NotNull Shape shape, double flatness) {
        Collection<PolygonShape> shapes = new LinkedList<>();
        double[] coords = new double[2];
        PolylineShape poly = null;
        for (PathIterator it = shape.getPathIterator(null, flatness); !it.isDone(); it.next()) {
            switch (it.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    if (poly != null) {
                        // Every sub-path must be closed before the next move starts. A last
                        // sub-path that is never closed stays in the result as it is.
                        throw new IllegalPathStateException("Unclosed hatch boundary (move w/o previous close)");
                    }
                    poly = GeometryTool.createPolyline(128);
                    shapes.add(poly);

                    poly.addVertex(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    if (poly == null) {
                        throw new IllegalPathStateException("Illegal hatch boundary (line w/o starting move)");
                    }
                    poly.addVertex(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_CLOSE:
                    if (poly == null) {
                        throw new IllegalPathStateException("Illegal hatch boundary (close w/o starting move)");
                    }
                    poly.setClosed(true);
                    poly.adjustSize();
                    // A closed boundary needs at least 3 vertices to enclose an area.
                    if (poly.getNumberVertices() < 3) {
                        Debug.warn("Discarding shape boundary with less than 3 vertices");
                        shapes.remove(poly);
                    }
                    poly = null;
                    break;
            }
        }
        return shapes;
    }

    /**
     * Calculate parameter values for intersection between shape and hatch line.
     * Hatch line is given by initial position {@code (hX,hY)} and by direction {@code (dX,dY)},
     * a parameter value {@code p} describes the point {@code (hX + p * dX, hY + p * dY)}.
     *
     * @param shapes hatched shape
     * @param hX     X start position of hatch line
     * @param hY     Y start position of hatch line
     * @param dX     X direction of hatch line
     * @param dY     Y direction of hatch line
     * @return found parameter values in ascending order,
     * or {@code null} if less than 2 different intersections are found
     */
    @Nullable
    private static double[] calculateIntersectionParameters(@NotNull Iterable<PolygonShape> shapes, double hX, double hY, double dX, double dY) {
        final double[] coords = new double[2];
        Point2D curr = new Point2D.Double();
        // Precomputed constant part of the side test below; it reduces to hX*dY - hY*dX.
        final double key = hX * (hY + dY) - hY * (hX + dX);

        List<Intersection> intersections = new LinkedList<>();
        boolean interval = false;

        for (PolygonShape shape : shapes) {
            // becomes true with the first point which is not on the hatch line
            boolean initialized = false;
            // states for segments on the hatch line
            boolean onCrossLine = false;
            Point2D intervalStart = null;
            boolean intervalSide = false;
            boolean firstSide = false;
            // last point on the hatch line before initialization
            Point2D first = null;
            boolean prevSide = false;
            Point2D.Double prev2 = null;
            Point2D lastPoint = null;

            for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
                switch (it.currentSegment(coords)) {
                    // A close yields no coordinates, so the current point becomes the start of the
                    // last move.
                    case PathIterator.SEG_CLOSE:
                        // SEG_CLOSE returns to the point of the previous move
                        curr.setLocation(prev2);
                        break;
                    // Falls through on purpose: a move also sets the current point, after storing
                    // where the sub-path starts for a later close.
                    case PathIterator.SEG_MOVETO:
                        prev2 = new Point2D.Double(coords[0], coords[1]);
                    case PathIterator.SEG_LINETO:
                        curr.setLocation(coords[0], coords[1]);
                        break;
                }

                // lastPoint is created on the first point and then reused; repeated identical
                // points are skipped before the side test.
                if (lastPoint != null) {
                    if (lastPoint.equals(curr)) {
                        // Disregard coincident points.
                        continue;
                    }
                } else {
                    lastPoint = new Point2D.Double();
                }

                // The value is the 2D cross product of the direction with (point - hatch start),
                // because key expands to hX*dY - hY*dX. It is 0 exactly on the hatch line and its
                // sign tells the side. Example: start (0,0), direction (1,0), point (3,2) gives 2,
                // so the point is on the positive side.
                double val = key - curr.getX() * dY + curr.getY() * dX;
                if (val == 0) {
                    // current point is on the line
                    onCrossLine = true;
                    if (initialized) {
                        if (intervalStart == null) {
                            intervalStart = new Point2D.Double(curr.getX(), curr.getY());
                            intervalSide = prevSide;
                        }
                    } else if (first == null) {
                        first = new Point2D.Double(curr.getX(), curr.getY());
                    } else {
                        first.setLocation(curr);
                    }
                } else {
                    boolean currSide = val > 0;
                    if (initialized) {
                        if (onCrossLine) {
                            // Leaving the hatch line on the side opposite to where it was entered
                            // is a crossing. Returning to the same side is a touch and adds
                            // nothing.
                            if (currSide ^ intervalSide) {
                                // interval goes from one side of the cross line to the other
                                if (!intervalStart.equals(lastPoint)) {
                                    // different positions on the line -> interval
                                    intersections.add(new IntervalIntersection(calcIntersection(intervalStart, hX, hY, dX, dY), calcIntersection(lastPoint, hX, hY, dX, dY)));
                                    interval = true;
                                } else {
                                    // just one position on the line -> intersection
                                    intersections.add(new SimpleIntersection(calcIntersection(lastPoint, hX, hY, dX, dY)));
                                }
                            }
                        } else if (currSide ^ prevSide) {
                            // previous side != current side => Intersection!
                            intersections.add(new SimpleIntersection(calcIntersection(lastPoint, curr, hX, hY, dX, dY)));
                        }
                    } else {
                        firstSide = currSide;
                        initialized = true;
                    }
                    // reset onLine flag
                    onCrossLine = false;

                    // memorize previous side
                    prevSide = currSide;
                    intervalStart = null;
                }

                lastPoint.setLocation(curr);
            }
            // A run on the hatch line that wraps over the polygon's start point is decided against
            // the side of the first off-line point.
            if (initialized && onCrossLine && (intervalSide ^ firstSide)) {
                // interval stretches over shape closing point
                if (!intervalStart.equals(first)) {
                    // different positions on the line -> interval
                    intersections.add(new IntervalIntersection(calcIntersection(intervalStart, hX, hY, dX, dY), calcIntersection(first, hX, hY, dX, dY)));
                    interval = true;
                } else {
                    intersections.add(new SimpleIntersection(calcIntersection(first, hX, hY, dX, dY)));
                }
            }
        }
        if (!intersections.isEmpty()) {
            Collections.sort(intersections, (i1, i2) -> {
                double d = i1.getLowerCut() - i2.getLowerCut();
                return (d > 0) ? 1 : (d < 0 ? -1 : 0);
            });

            if (interval) {
                // join intervals
                List<Intersection> cleanedIntersections = new ArrayList<>(intersections.size());
                // Overlapping intervals are merged into one span. An interval reached after an odd
                // number of kept entries lies inside a span and enters as its start. Reached after
                // an even number, it is left out, and its merged end is added once the interval
                // closes, if pair is still set then. Each absorbed entry toggles pair.
                double maxIntervalPosition = 0;
                boolean inInterval = false;
                boolean pair = false;
                for (Intersection current : intersections) {
                    if (inInterval) {
                        if (current.getLowerCut() > maxIntervalPosition) {
                            // stop and store interval
                            if (pair) {
                                cleanedIntersections.add(new SimpleIntersection(maxIntervalPosition));
                            }
                            inInterval = false;
                        } else {
                            pair = !pair;
                            if (current.getUpperCut() > maxIntervalPosition) {
                                maxIntervalPosition = current.getUpperCut();
                            }
                            continue;
                        }
                    }
                    if (current.isInterval()) {
                        // start interval
                        inInterval = true;
                        maxIntervalPosition = current.getUpperCut();
                        if (cleanedIntersections.size() % 2 == 1) {
                            // odd number of entries -> put interval into list
                            cleanedIntersections.add(current);
                            pair = false;
                        } else {
                            // even number of entries -> concatenate intervals -> only ends count as pair
                            pair = true;
                        }
                    } else {
                        cleanedIntersections.add(current);
                    }
                }
                intersections = cleanedIntersections;
            }

            // discard cuts values that correspond to "tangential" intersections
            Set<Double> cuts = new TreeSet<>();
            for (Intersection intersection : intersections) {
                cuts.add(intersection.getLowerCut());
            }
            // The TreeSet sorts the cuts and drops duplicates. Exactly two distinct cuts are
            // returned without an inside test; fewer than two give null.
            if (cuts.size() > 1) {
                if (cuts.size() > 2) {
                    List<Double> crossCuts = new ArrayList<>(cuts.size());
                    Double prev = null;
                    // Keeps only the cuts around midpoints inside an odd number of polygons.
                    // Touching spans are joined by dropping their shared cut. Example: cuts 1, 3,
                    // 5 with both halves inside first keep 1 and 3, then drop 3 and add 5, giving
                    // 1 and 5.
                    for (Double cut : cuts) {
                        // if the part between two cuts is inside - i.e. odd nr of containing polygons - then keep both values
                        if (prev != null) {
                            // The midpoint of two neighbouring cuts lies strictly between them, so
                            // its inside test decides the whole span.
                            double middle = 0.5 * (cut + prev);
                            double x = hX + dX * middle;
                            double y = hY + dY * middle;

                            // we assume that this shape is closed at this point, so we can use Shape's contains(x,y)
                            int cnt = 0;
                            for (PolygonShape polygon : shapes) {
                                if (polygon.contains(x, y)) {
                                    cnt++;
                                }
                            }
                            if ((cnt % 2) != 0) {
                                // odd number of intersections - inside
                                if (!crossCuts.isEmpty()) {
                                    // special case for vertical segments: combine similar cut positions
                                    if (crossCuts.get(crossCuts.size() - 1).equals(prev)) {
                                        crossCuts.remove(crossCuts.size() - 1);
                                    } else {
                                        crossCuts.add(prev);
                                    }
                                } else {
                                    crossCuts.add(prev);
                                }
                                crossCuts.add(cut);
                            }
                        }
                        prev = cut;
                    }
                    return Types.toDoubleArray(crossCuts);
                }
                return Types.toDoubleArray(cuts);
            } else {
                return null;
            }
        }
        return null;
    }

    private static double calcIntersection(@NotNull Point2D segmentStart, @NotNull Point2D segmentEnd, double hX, double hY, double dX, double dY) {
        GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(hX, hY, dX, dY, segmentStart.getX(), segmentStart.getY(), segmentEnd.getX() - segmentStart.getX(), segmentEnd.getY() - segmentStart.getY());
        // NaN when no intersection coefficients are returned.
        return pq == null ? Double.NaN : pq.p;
    }

    /**
     * Calculate a parameter value for a point that meets the line constructed by start point and direction.
     * @param crossPoint point that shall be located on start/direction line
     * @param hX line origin x value
     * @param hY line origin y value
     * @param dX line direction x value
     * @param dY line direction y value
     * @return parameter value p with x=hX+p*dX y=hY+p*dY
     */
    private static double calcIntersection(@NotNull Point2D crossPoint, double hX, double hY, double dX, double dY) {
        // Divides by the larger direction component. Only that one is surely non-zero, and it
        // gives the better precision. Example: direction (0,1) uses the y coordinate.
        if (Math.abs(dX) >= Math.abs(dY)) {
            return (crossPoint.getX() - hX) / dX;
        } else {
            return (crossPoint.getY() - hY) / dY;
        }
    }

    // DEBUG ONLY
    private static void printPathAndExit(@NotNull Shape shape) {
        // Prints moves with '=' and lines with '+', then ends the process with status 1.
        double[] coords = new double[2];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    System.out.println("=" + coords[0] + "," + coords[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    System.out.println("+" + coords[0] + "," + coords[1]);
                    break;
            }
        }
        System.exit(1);
    }


    /**
     * Simple test and profile everything.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        final int nrOfStartPoints = 100000;

        Point2D.Double origin = new Point2D.Double(5, 5);

        Random rnd = new Random(13);

        long hatchTime = 0;

        long start = System.currentTimeMillis();
        for (int i = 0; i < nrOfStartPoints; i++) {
            final GeneralShape shape = GeometryTool.createGeneralShape();
            for (int j = 0; j < 4; j++) {
                // Each of the 4 sub-paths has 3 to 12 vertices on a 10 by 10 integer grid. The
                // fixed seed makes runs repeatable.
                int len = 3 + rnd.nextInt(10);
                shape.moveTo(rnd.nextInt(10), rnd.nextInt(10));
                for (int k = 1; k < len; k++) {
                    shape.lineTo(rnd.nextInt(10), rnd.nextInt(10));
                }
                shape.closePath();
            }

            class Waiter implements Runnable {
                private final Shape path;
                private final int index;
                private boolean isRunning;

                public Waiter(Shape path, int index) {
                    this.path = path;
                    this.index = index;
                    isRunning = true;
                }

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    if (isRunning) {
                        System.out.println("TIMEOUT [" + index + "]");
                        printPathAndExit(path);
                    }
                }

                public void finished() {
                    isRunning = false;
                }
            }

            // Watchdog: if hatching has not finished after about one second, it prints the shape
            // and exits the process.
            Waiter waiter = new Waiter(shape, i);
            Thread t = new Thread(waiter);
            t.start();

            try {
                final long begH = System.currentTimeMillis();
                // Shapes lie in 0..9 and the spacing is 50, so at most the one scan line through y
                // = 5 is hatched.
                createHatchShapeByAngle(shape, origin, 0, 50, 1000000);
                hatchTime += System.currentTimeMillis() - begH;
            } catch (Throwable e) {
                e.printStackTrace();
                printPathAndExit(shape);
            }

            waiter.finished();
            // Wakes the watchdog from its sleep so its thread ends right away.
            t.interrupt();

            if ((i + 1) % 10000 == 0) {
                System.out.println(Integer.toString(i + 1) + " successful random tries of " + nrOfStartPoints);
            }
        }
        System.out.println();
        System.out.println("Created " + nrOfStartPoints + " times 4 random polygons with an average of 6.5 points each");
        System.out.println("Complete time used for everything:  " + (System.currentTimeMillis() - start) + " ms");
        System.out.println("Complete time used for hatching:    " + hatchTime + " ms");
        System.out.println("Average time used for one hatching: " + (hatchTime / (double)nrOfStartPoints) + " ms");
    }

    /**
     * Ordered by x only, so equal x values compare as equal whatever their segment.
     */
    private static class SegmentIntersection implements Comparable<SegmentIntersection> {
        final Segment segment;
        final double x;

        private SegmentIntersection(Segment segment, double x) {
            this.segment = segment;
            this.x = x;
        }

        @Override
        public int compareTo(@NotNull SegmentIntersection segmentIntersection) {
            return Double.compare(x, segmentIntersection.x);
        }
    }

    private static class Segment {
        final int borderId;
        final double startX;
        final double startY;
        final double endX;
        final double endY;

        private Segment(int borderId, @NotNull IPoint2D p1, @NotNull IPoint2D p2) {
            this.borderId = borderId;
            // Normalises so the start is the lower end, with ties broken by smaller x. The upward
            // sweep and both comparators rely on startY <= endY.
            boolean swap = p1.getY() > p2.getY();
            if (!swap) {
                swap = (p1.getY() == p2.getY()) && (p1.getX() > p2.getX());
            }
            if (swap) {
                startX = p2.getX();
                startY = p2.getY();
                endX = p1.getX();
                endY = p1.getY();
            } else {
                startX = p1.getX();
                startY = p1.getY();
                endX = p2.getX();
                endY = p2.getY();
            }
        }

        @SuppressWarnings("RedundantIfStatement")
        final boolean isClosed() {
            // Relies on the id scheme of createHatchLines: negative ids mark open polylines.
            return borderId >= 0;
        }

        final boolean isHorizontal() {
            return startY == endY;
        }

        /**
         * Only called for active segments, which always satisfy startY <= y < endY, so the divisor
         * endY - startY is positive.
         */
        final double getIntersectionX(double y) {
            return startX + (y - startY) * (endX - startX) / (endY - startY);
        }
    }

    private interface Intersection {
        boolean isInterval();

        double getLowerCut();

        double getUpperCut();
    }

    /**
     * Stores its two cuts in ascending order whatever order they are passed in.
     */
    private static class IntervalIntersection implements Intersection {
        private final double lowerCut;
        private final double upperCut;

        public IntervalIntersection(double cut1, double cut2) {
            if (cut1 < cut2) {
                lowerCut = cut1;
                upperCut = cut2;
            } else {
                lowerCut = cut2;
                upperCut = cut1;
            }
        }

        @Override
        public boolean isInterval() {
            return true;
        }

        @Override
        public double getLowerCut() {
            return lowerCut;
        }

        @Override
        public double getUpperCut() {
            return upperCut;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof IntervalIntersection)) {
                return false;
            }
            IntervalIntersection that = (IntervalIntersection) o;
            if (lowerCut != that.lowerCut) {
                return false;
            }
            if (upperCut != that.upperCut) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Maps 0.0 and -0.0 to the same hash, matching equals, which uses == and treats them
            // as equal.
            long temp = lowerCut != 0.0d ? Double.doubleToLongBits(lowerCut) : 0L;
            int result = (int)(temp ^ (temp >>> 32));
            temp = upperCut != 0.0d ? Double.doubleToLongBits(upperCut) : 0L;
            result = 29 * result + (int)(temp ^ (temp >>> 32));
            return result;
        }
    }

    private static class SimpleIntersection implements Intersection {
        private final double cut;

        public SimpleIntersection(double cut) {
            this.cut = cut;
        }

        @Override
        public boolean isInterval() {
            return false;
        }

        @Override
        public double getLowerCut() {
            return cut;
        }

        @Override
        public double getUpperCut() {
            return cut;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SimpleIntersection)) {
                return false;
            }
            SimpleIntersection that = (SimpleIntersection) o;
            if (cut != that.cut) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // As above, 0.0 and -0.0 share a hash because equals treats them as equal.
            return (int)(cut != 0.0d ? Double.doubleToLongBits(cut) ^ (Double.doubleToLongBits(cut) >>> 32) : 0L);
        }
    }

    /**
     * Carries the estimated segment count for the error message.
     */
    private static class TooManySegmentsException extends Exception {
        private static final long serialVersionUID = -268437142760720396L;

        private final int segments;

        private TooManySegmentsException(int nrOfSegments) {
            this.segments = nrOfSegments;
        }
    }
}
