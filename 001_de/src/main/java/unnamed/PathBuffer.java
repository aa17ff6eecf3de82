/*
 * Stores a path as two parallel growable arrays: one byte per segment type and one flat array of
 * x,y coordinates, each with its own used count. It also keeps a running bounding box and a flag
 * that is set once a quadratic or cubic segment is added. lineTo, quadTo, curveTo and closePath
 * require a moveTo before them. Repeated moveTos collapse into one, and collinear lineTos in the
 * same direction are merged into the previous segment. Readers walk the arrays through
 * PathBufferIterator, which uses coordsFor to step through the coordinates. Bounds widen as points
 * are appended and are rebuilt from every coordinate when a point is overwritten or the path is
 * transformed.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Implementation of the {@link ShapeWriter} interface that stores the path segments written to it.
 */
abstract class PathBuffer implements ShapeWriter {
    /** Array of types of the current path. */
    byte[] types;
    /** Array of points of the current path. */
    double[] coords;

    private WindingRule windingRule;
    /**
     * Null until the first point is stored. Covers every stored coordinate, control points
     * included, so it can be larger than the drawn curve.
     */
    private Rectangle2D bounds;

    /**
     * Number of used entries in types. Package-visible so PathBufferIterator can read it directly.
     */
    int typeCount;
    /**
     * Number of used entries in coords, always twice the number of stored points.
     */
    private int coordCount;
    /**
     * Set by quadTo and curveTo and cleared only by reset; getPathIterator(transform, flatness)
     * uses it to decide whether flattening is needed.
     */
    private boolean curved;

    public PathBuffer() {
        this(WindingRule.NonZero, 64);
    }

    public PathBuffer(final WindingRule windingRule) {
        this(windingRule, 64);
    }

    /**
     * Create a new path with the given initial capacity.
     *
     * @param windingRule The winding rule.
     * @param initialCapacity The initial capacity of the path.
     */
    public PathBuffer(final WindingRule windingRule, final int initialCapacity) {
        this.windingRule = windingRule;
        if (initialCapacity <= 0)
            throw new IllegalArgumentException("initialCapacity is not positive");
        // Sized for one x,y pair per segment, which fits moveTo/lineTo paths; curves grow the
        // array through ensureCapacity.
        coords = new double[2 * initialCapacity];
        types = new byte[initialCapacity];
    }

    /**
     * Create a new path from the given shape.
     * This constructor will use the winding rule specified by the shape.
     *
     * @param shape The shape to copy.
     */
    public PathBuffer(final Shape shape) {
        this(WindingRule.EvenOdd, 64);
        final PathIterator itr = shape.getPathIterator(null);
        // Replaces the temporary EvenOdd rule before any segment is added, so the copy fills the
        // same way as the source shape.
        this.windingRule = WindingRule.fromValue(itr.getWindingRule());
        // connect is false, so the shape's first moveTo starts a new subpath rather than being
        // joined to anything.
        append(itr, false);
    }

    protected int getTypeCount() {
        return typeCount;
    }

    @Override
    public WindingRule getWindingRule() {
        return windingRule;
    }

    @Override
    public void setWindingRule(WindingRule windingRule) {
        this.windingRule = windingRule;
    }

    /** Expand the type and coordinate arrays if needed. */
    private void ensureCapacity(final int coords) {
        if (typeCount + 1 > types.length) {    // Allocate space for another type
            // Always makes room for one more type, so closePath's ensureCapacity(0) still gets a
            // slot. Growth doubles the array, or uses typeCount + 1 if that is larger.
            final byte newTypes[] = new byte[Math.max(typeCount + 1, 2 * types.length)];
            System.arraycopy(types, 0, newTypes, 0, typeCount);
            types = newTypes;
        }
        // Allocate space for @coords number of coordinates
        if (coordCount + coords > this.coords.length) {
            // Grows to whichever is larger, the needed size or double the length. For example, a
            // 128-slot array that needs 6 more becomes 256.
            final double[] newCoords = new double[Math.max(this.coords.length + coords, 2 * this.coords.length)];
            System.arraycopy(this.coords, 0, newCoords, 0, coordCount);
            this.coords = newCoords;
        }
    }

    private void extendBounds(final double x, final double y) {
        if (bounds == null)
            bounds = new Rectangle2D.Double(x, y, 0.0, 0.0);
        else
            bounds.add(x, y);
    }

    private void recalcBounds() {
        // Bounds can only grow incrementally, so after a point is overwritten or moved they are
        // rebuilt from scratch over all coordCount / 2 points.
        bounds = null;
        for (int i = coordCount - 2; i >= 0; i -= 2) {
            extendBounds(coords[i], coords[i + 1]);
        }
    }

    @Override
    public void moveTo(final double x, final double y) {
        // A moveTo directly after a moveTo overwrites it instead of leaving an empty subpath.
        // Bounds are rebuilt because the old point may have widened them. For example, moveTo(0,0)
        // then moveTo(5,5) leaves one moveTo at (5,5) with a zero-size box there.
        if (typeCount > 0 && types[typeCount - 1] == PathIterator.SEG_MOVETO) {
            coords[coordCount - 2] = x;
            coords[coordCount - 1] = y;
            recalcBounds();
        } else {
            ensureCapacity(2);
            types[typeCount++] = PathIterator.SEG_MOVETO;
            coords[coordCount++] = x;
            coords[coordCount++] = y;
            extendBounds(x, y);
        }
    }

    @Override
    public void moveTo(final ModelEvent event) {
        moveTo(event.getX(), event.getY());
    }

    @Override
    public void moveTo(final Point2 point) {
        moveTo(point.getX(), point.getY());
    }

    private void requireMoveTo() {
        if (typeCount == 0)
            throw new IllegalPathStateException("missing initial moveto in path definition");
    }

    @Override
    public void lineTo(final double x, final double y) {
        requireMoveTo();
        // The previous segment being a lineTo guarantees that coords[coordCount - 4] and
        // [coordCount - 3] hold the point that line started from.
        if (types[typeCount - 1] == PathIterator.SEG_LINETO) {
            final double lastX = coords[coordCount - 2];
            final double lastY = coords[coordCount - 1];
            final double prevDx = lastX - coords[coordCount - 4];
            final double prevDy = lastY - coords[coordCount - 3];
            final double dx = x - lastX;
            final double dy = y - lastY;
            // Extend the previous segment if the new one continues it in the same direction
            if (dx * prevDy - dy * prevDx == 0.0 && (dx * prevDx >= 0.0) && (dy * prevDy >= 0.0)) {
                // A zero cross product means collinear, and the per-axis sign checks reject a line
                // that turns back. For example, (0,0)->(1,1) then lineTo(3,3) becomes a single
                // line to (3,3), but lineTo(0,0) adds a segment. A repeated lineTo to the same
                // point passes all tests and adds nothing.
                coords[coordCount - 2] = x;
                coords[coordCount - 1] = y;
                extendBounds(x, y);
                return;
            }
        }
        ensureCapacity(2);
        types[typeCount++] = PathIterator.SEG_LINETO;
        coords[coordCount++] = x;
        coords[coordCount++] = y;
        extendBounds(x, y);
    }

    @Override
    public void lineTo(final ModelEvent event) {
        lineTo(event.getX(), event.getY());
    }

    @Override
    public void lineTo(final Point2 point) {
        lineTo(point.getX(), point.getY());
    }

    @Override
    public void quadTo(final double x1, final double y1, final double x2, final double y2) {
        requireMoveTo();
        ensureCapacity(4);
        types[typeCount++] = PathIterator.SEG_QUADTO;
        coords[coordCount++] = x1;
        coords[coordCount++] = y1;
        coords[coordCount++] = x2;
        coords[coordCount++] = y2;
        // Both the control point and the end point widen the bounds.
        extendBounds(x1, y1);
        extendBounds(x2, y2);
        curved = true;
    }

    @Override
    public void curveTo(final double x1, final double y1,
                        final double x2, final double y2,
                        final double x3, final double y3) {
        requireMoveTo();
        ensureCapacity(6);
        types[typeCount++] = PathIterator.SEG_CUBICTO;
        coords[coordCount++] = x1;
        coords[coordCount++] = y1;
        coords[coordCount++] = x2;
        coords[coordCount++] = y2;
        coords[coordCount++] = x3;
        coords[coordCount++] = y3;
        extendBounds(x1, y1);
        extendBounds(x2, y2);
        extendBounds(x3, y3);
        curved = true;
    }

    @Override
    public void closePath() {
        requireMoveTo();
        // A second close in a row is ignored. The close segment stores no coordinates, so only a
        // type slot is reserved.
        if (types[typeCount - 1] != PathIterator.SEG_CLOSE) {
            ensureCapacity(0);
            types[typeCount++] = PathIterator.SEG_CLOSE;
        }
    }

    @Override
    public void append(final Shape shape, final boolean connect) {
        append(shape.getPathIterator(null), connect);
    }

    @Override
    public void append(PathIterator iterator, final boolean connect) {
        // Six slots hold the largest segment, a cubic. inPath is true only for the first segment,
        // so with connect the shape's first moveTo becomes a lineTo from the current end. The
        // exception is an empty buffer, where a lineTo would throw.
        final double[] pts = new double[6];
        boolean inPath = connect;
        while (!iterator.isDone()) {
            switch (iterator.currentSegment(pts)) {
                case PathIterator.SEG_MOVETO:
                    if (!inPath || typeCount == 0) {
                        moveTo(pts[0], pts[1]);
                    } else {
                        lineTo(pts[0], pts[1]);
                    }
                    break;

                case PathIterator.SEG_LINETO  :
                    lineTo(pts[0], pts[1]);
                    break;

                case PathIterator.SEG_QUADTO  :
                    quadTo(pts[0], pts[1], pts[2], pts[3]);
                    break;

                case PathIterator.SEG_CUBICTO :
                    curveTo(pts[0], pts[1], pts[2], pts[3],
                            pts[4], pts[5]);
                    break;

                case PathIterator.SEG_CLOSE   :
                    closePath();
                    break;
                // Unknown segment types are skipped, and the iterator still advances.
                default:
            }
            iterator.next();
            // Every later moveTo of the appended shape starts a new subpath.
            inPath = false;
        }
    }

    @Override
    public void reset() {
        // Arrays and winding rule are kept and only the counts are cleared, so the allocated
        // capacity is reused.
        coordCount = 0;
        typeCount = 0;
        bounds = null;
        curved = false;
    }

    /**
     * Returns true if this shape contains any curves.
     *
     * @return True if this shape contains any curves, false otherwise.
     */
    public boolean isCurved() {
        return curved;
    }

    @Override
    public void trimToSize() {
        if (types.length > typeCount) {
            // Shrinks to exactly the used counts. Later appends still work because ensureCapacity
            // grows to at least the needed size, even from length 0.
            byte[] newTypes = new byte[typeCount];
            System.arraycopy(types, 0, newTypes, 0, typeCount);
            types = newTypes;
        }
        if (coords.length > coordCount) {
            double[] newCoords = new double[coordCount];
            System.arraycopy(coords, 0, newCoords, 0, coordCount);
            coords = newCoords;
        }
    }

    @Override
    public void transform(final AffineTransform transform) {
        // Transforms coordCount / 2 points in place, so control points move with their curves.
        // Bounds are rebuilt because a rotation or skew can change them in ways the old box does
        // not show.
        transform.transform(coords, 0, coords, 0, coordCount / 2);
        recalcBounds();
    }

    @Override
    public Rectangle getBounds() {
        // An empty path reports a zero rectangle at the origin.
        return bounds == null ? new Rectangle() : bounds.getBounds();
    }

    @Override
    public boolean contains(final Point2D point) {
        return contains(point.getX(), point.getY());
    }

    @Override
    public Rectangle2D getBounds2D() {
        // Returns a new rectangle, so callers cannot change the stored bounds.
        return bounds == null ? new Rectangle2D.Double()
                : new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    @Override
    public boolean contains(final Rectangle2D rect) {
        return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public boolean intersects(final Rectangle2D rect) {
        return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public PathIterator getPathIterator(final AffineTransform transform) {
        return new PathBufferIterator(this, transform);
    }

    @Override
    public PathIterator getPathIterator(final AffineTransform transform, final double flatness) {
        // Flattening is needed only when curves are present; otherwise the plain iterator already
        // yields only straight segments.
        return isCurved() ? new FlatteningPathIterator(getPathIterator(transform), flatness) : getPathIterator(transform);
    }

    @Override
    public boolean isEmpty() {
        return typeCount == 0;
    }

    @Override
    public int getNumPoints() {
        return coordCount / 2;
    }

    @Override
    public void removeTrailingMove() {
        // Drops a dangling moveTo that has no segments after it, together with its two
        // coordinates.
        if (typeCount > 0 && types[typeCount - 1] == PathIterator.SEG_MOVETO) {
            typeCount--;
            coordCount -= 2;
        }
    }

    /** Number of coordinates stored for a segment of the given type. */
    static int coordsFor(final byte segType) {
        switch (segType) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                return 2;

            case PathIterator.SEG_QUADTO:
                return 4;

            case PathIterator.SEG_CUBICTO:
                return 6;

            case PathIterator.SEG_CLOSE:
                return 0;
        }
        // An unrecognised type stores no coordinates, so the iterator steps past it without moving
        // its coordinate index.
        return 0;
    }
}
