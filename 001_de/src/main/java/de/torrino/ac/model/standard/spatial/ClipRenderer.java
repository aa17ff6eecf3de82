package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.ClipResult;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.Coords3D;
import unnamed.DrawableShape;
import unnamed.LineClipper;
import unnamed.Path2D;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.RenderHintsState;
import unnamed.ShapePainter;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.WindingRule;

/**
 * A drawing target which clips graphic objects to a given target rectangle.
 *
 */
public class ClipRenderer extends PaintableSpatial {

    /**
     * Private copy of the constructor argument, so later changes to the caller's rectangle do not
     * move the clip. getBounds returns this instance itself.
     */
    private final Rectangle clipBounds;
    private final boolean stroke;
    private final boolean clipInclusive;
    /** Reusable coordinate arrays for line / polygon drawing. */
    private int[] xCoords = new int[1024];
    /**
     * Replaced only together with xCoords in acceptPolyline, so both arrays always have the same
     * length.
     */
    private int[] yCoords = new int[1024];
    /**
     * Reused by acceptLine. It holds exactly the start and end point during one call.
     */
    private ArrayList<Point2>pointBuffer = new ArrayList<Point2>(2);
    /**
     * Shared by the antialiased polyline branch and acceptShape. Each use resets it first, and
     * paintPath reads it afterwards.
     */
    private Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);
    /**
     * Scratch point that every transform overwrites. Any value needed later must be copied out
     * before the next apply.
     */
    private Vector3 tmpPoint = new Vector3();
    /**
     * Six entries is the most a PathIterator segment fills: three points for SEG_CUBICTO.
     */
    private double[] segmentCoords = new double[6];

    public ClipRenderer(Transform3D matrix, Graphics2D target, Rectangle clipBounds) {
        this(matrix, target, clipBounds, RenderHintsState.capture(target));
    }

    public ClipRenderer(Transform3D matrix, Graphics2D target, Rectangle clipBounds, ShapePainter painter) {
        this(matrix, target, clipBounds, painter, false);
    }

    public ClipRenderer(Transform3D matrix, Graphics2D target, Rectangle clipBounds, ShapePainter painter, boolean stroke) {
        this(matrix, target, clipBounds, painter, stroke, false);
    }

    /**
     * Besides keeping its own copy, this replaces the clip on the supplied Graphics2D with
     * clipBounds. The graphics field is only set once super has run.
     */
    public ClipRenderer(Transform3D matrix, Graphics2D target, Rectangle clipBounds, ShapePainter painter, boolean stroke, boolean clipInclusive) {
        super(matrix, target, painter);
        this.clipBounds = new Rectangle(clipBounds);
        graphics.setClip(clipBounds);
        this.stroke = stroke;
        this.clipInclusive = clipInclusive;
    }

    /**
     * Copies the bounds and flags. Coordinate arrays, buffers and the path come fresh from the
     * field initializers, so copies never share scratch state.
     */
    private ClipRenderer(ClipRenderer o, SpatialPainter parent) {
        super(o, parent);
        clipBounds = new Rectangle(o.clipBounds);
        stroke = o.stroke;
        clipInclusive = o.clipInclusive;
    }

    //=========================================================
    //
    //      Element Type
    //
    //=========================================================

    /**
     * Draws a line from the starting point to the end point,
     * in given color and line width.
     * The endpoints of the line are assumed to have the unit model coordinate system applied.
     *
     * @param start  The starting point of the line to be drawn.
     * @param end    The end point of the line to be drawn.
     * @param color  Color in which the line is drawn.
     * @param lineWeight  A symbolic value of the line thickness.
     * @return {@code true} if anything has been drawn
     */
    @Override
    protected boolean acceptLine(Point2 start, Point2 end, Color color, double lineWeight) {
        // A line is drawn as a two-point open polyline, so it never gets a closing segment.
        pointBuffer.clear();
        pointBuffer.add(start);
        pointBuffer.add(end);
        return acceptPolyline(pointBuffer, color, lineWeight, PolylineDrawType.DrawOpen);
    }

    /**
     * Draws a polyline through the given list of points.
     * The polyline is drawn with the given weight and in the given color, either open or closed.
     * The points are assumed to have the unit model coordinate system applied.
     *
     * @param points     the list of points defining the polyline.
     * @param color      Color in which the polyline is drawn.
     * @param lineWeight A symbolic value of the line thickness.
     * @param drawType   describes if the polyline is drawn as open or closed.
     * @return {@code true} if anything has been drawn
     */
    @Override
    protected boolean acceptPolyline(List<? extends Point2> points, Color color, double lineWeight, PolylineDrawType drawType) {
        final Transform3D matrix = getCurrentTransform();
        // Fillable types with antialiasing on are built as a double-precision path and filled
        // through paintPath. The integer LineClipper route below is skipped in that case.
        if (drawType.isFillable() && RenderingHints.VALUE_ANTIALIAS_ON.equals(graphics
                .getRenderingHint(RenderingHints.KEY_ANTIALIASING))) {
            path.reset();
            path.setWindingRule(drawType.getWindingRule());
            for (final Point2 pt: points) {
                tmpPoint.set((Coords3D) pt);
                matrix.transformInPlace(tmpPoint);
                // The first point starts the subpath; every later point adds a line segment.
                if (path.isEmpty()) {
                    path.moveTo(tmpPoint.x, tmpPoint.y);
                    continue;
                }
                path.lineTo(tmpPoint.x, tmpPoint.y);
            }
            path.closePath();
            return paintPath(color, lineWeight, true);
        }
        final int len = points.size();
        int n = len;
        final boolean addClose;
        // A closing segment is added only for non-open types with at least three points. Example:
        // 4 points closed gives n = 5, and entry 4 repeats entry 0.
        if (drawType == PolylineDrawType.DrawOpen || len <= 2) {
            addClose = false;
        } else {
            addClose = true;
            n++;
        }
        if (n > xCoords.length) {
            // Growth at least doubles. Example: with capacity 1024, n = 1500 gives 2048, while n =
            // 5000 gives 5000.
            final int newSize = n >= 2*xCoords.length ? n : 2*xCoords.length;
            xCoords = new int[newSize];
            yCoords = new int[newSize];
        }
        for (int hIndex = len-1; hIndex >= 0; --hIndex) {
            tmpPoint.set((Coords3D) points.get(hIndex));
            matrix.transformInPlace(tmpPoint);
            // The int casts truncate toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
            xCoords[hIndex] = (int)tmpPoint.x;
            yCoords[hIndex] = (int)tmpPoint.y;
        }
        if (addClose) {
            xCoords[len] = xCoords[0];
            yCoords[len] = yCoords[0];
        }
        graphics.setColor(color);
        setStrokeWidth(lineWeight);
        // Filled types fill first. If the fill drew nothing, no outline follows; with stroke set,
        // the outline is drawn on top. Every other type falls through to drawPolyline.
        switch (drawType) {
            case DrawFilledEvenOdd:
            case DrawFilledNonZero:
                if (!LineClipper.fillPolygon(graphics, xCoords, yCoords, n, clipBounds)) {
                    return false;
                }
                if (!stroke) {
                    return true;
                }
        }
        return LineClipper.drawPolyline(graphics, xCoords, yCoords, n, clipBounds);
    }

    /** @inheritDoc */
    @Override
    protected boolean acceptCurve(Point2 start, Vec3 direction, boolean infinite, Color color, double lineWeight) {
        // A null result means nothing of the line or ray lies in the clip, and nothing is drawn.
        final Transform3D matrix = getCurrentTransform();
        Line2D path2D = ClipUtils.clipRay(matrix.transform(start), matrix.transform(direction), infinite, clipBounds);

        if (path2D != null) {
            graphics.setColor(color);
            setStrokeWidth(lineWeight);
            graphics.draw(path2D);
            return true;
        } else
            return false;
    }

    /** @inheritDoc */
    @Override
    protected boolean acceptShape(DrawableShape shape, Color color, double lineWeight) {
        // Transform the shape's path segments into the reusable path
        path.reset();
        // The shape's own transform is combined with the current one, so shape coordinates are
        // mapped by both.
        final Transform3D matrix = getCurrentTransform().multiply(shape.getTransform());
        final PathIterator pathIterator = shape.getShape().getPathIterator(null);
        while (!pathIterator.isDone()) {
            // Shape coordinates are 2D, so z is reset to 0 for every point. tmpPoint still carries
            // the previous z after apply.
            switch (pathIterator.currentSegment(segmentCoords)) {
                case PathIterator.SEG_MOVETO:
                    tmpPoint.x = segmentCoords[0];
                    tmpPoint.y = segmentCoords[1];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    path.moveTo(tmpPoint.x, tmpPoint.y);
                    break;
                case PathIterator.SEG_LINETO:
                    tmpPoint.x = segmentCoords[0];
                    tmpPoint.y = segmentCoords[1];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    path.lineTo(tmpPoint.x, tmpPoint.y);
                    break;
                case PathIterator.SEG_QUADTO: {
                    // Quadratic curve defined by a control point and an end point.
                    tmpPoint.x = segmentCoords[0];
                    tmpPoint.y = segmentCoords[1];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    // The control point is copied out because tmpPoint is reused for the end
                    // point.
                    final double cx0 = tmpPoint.x;
                    final double cy0 = tmpPoint.y;
                    tmpPoint.x = segmentCoords[2];
                    tmpPoint.y = segmentCoords[3];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    path.quadTo(cx0, cy0, tmpPoint.x, tmpPoint.y);
                    break; }
                case PathIterator.SEG_CUBICTO: {
                    // Bezier curve defined by 4 points.
                    tmpPoint.x = segmentCoords[0];
                    tmpPoint.y = segmentCoords[1];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    final double cx0 = tmpPoint.x;
                    final double cy0 = tmpPoint.y;
                    tmpPoint.x = segmentCoords[2];
                    tmpPoint.y = segmentCoords[3];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    final double cx1 = tmpPoint.x;
                    final double cy1 = tmpPoint.y;
                    tmpPoint.x = segmentCoords[4];
                    tmpPoint.y = segmentCoords[5];
                    tmpPoint.z = 0;
                    matrix.transformInPlace(tmpPoint);
                    path.curveTo(cx0, cy0, cx1, cy1, tmpPoint.x, tmpPoint.y);
                    break;
                }
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    break;
                // Unknown segment types are skipped.
                default:
                    break;
            }
            pathIterator.next();
        }
        // The shape decides between fill and outline; the stroke width is only set for an outline.
        return paintPath(color, lineWeight, shape.isFilled());
    }

    private boolean paintPath(Color color, double lineWeight, boolean filled) {
        // An empty path, or one missing the clip rectangle, changes nothing on the graphics and
        // reports false.
        if (path.isEmpty() || !path.intersects(clipBounds)) {
            return false;
        }
        graphics.setColor(color);
        if (filled) {
            graphics.fill(path);
        } else {
            setStrokeWidth(lineWeight);
            graphics.draw(path);
        }
        return true;
    }

    /** @inheritDoc */
    @Override
    protected boolean acceptItem(TransformedImage instance) {
        // Always reports true, whether or not the instance produced any pixels inside the clip.
        instance.transformedBy(getTransform()).paint(graphics, clipInclusive);
        return true;
    }

    //=========================================================
    //
    //      Transform related methods
    //
    //=========================================================

    @Override
    public ClipResult computeLayout(Clip arcData, Transform3D matrix) {
        // The clip is classified in device space, using the current transform combined with the
        // given matrix.
        if (arcData.isValid()) {
            final Clip box = ClipUtils.transform(getCurrentTransform().multiply(matrix), arcData);
            final Point2 min = box.getMin();
            final Point2 max = box.getMax();
            final double width = max.getX() - min.getX();
            final double height = max.getY() - min.getY();
            if (clipBounds.intersects(min.getX(), min.getY(), width, height)) {
                return clipBounds.contains(min.getX(), min.getY(), width, height)
                        ? ClipUtils.UNCLIPPED : ClipUtils.CLIPPED;
            }
        }
        return ClipUtils.CLIPPED_AWAY;
    }

    //=========================================================
    //
    //      Transform related methods
    //
    //=========================================================

    /** @inheritDoc */
    @Override
    public Transform3D getTransform() {
        return getCurrentTransform();
    }

    /**
     * Returns the bounds in user space.
     * Points generated by {@code acceptLine(..)}, {@code acceptShape(..)}, or
     * any of the {@code acceptXXX(..)} methods are clipped to this rectangle.
     *
     * @return the geometric clip bounds in user space coordinates.
     * @see #getTransform()
     */
    @Override
    public Rectangle2D getExtent() {
        return clipBounds;
    }

    /** @inheritDoc */
    @Override
    public Transform3D getDeviceTransform() {
        return getCurrentTransform();
    }

    /** @inheritDoc */
    @Override
    public StatefulDrawTarget wrap(final SpatialPainter parent) {
        return new ClipRenderer(this, parent);
    }
}
