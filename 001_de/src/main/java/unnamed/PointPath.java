/*
 * Holds an ordered list of points in a growable array, where pointCount marks the used prefix. A
 * point equal to the one added just before it is dropped. A slot past pointCount that already
 * holds a point object is reused rather than reallocated. Bounds and area are computed fresh on
 * each call from the used prefix. getPoints and getPoint return copies. PointPathIterator turns
 * the points into moveTo/lineTo segments, with a close when the path reports itself closed. The
 * default winding rule is EvenOdd.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * A path that is defined by one or a series of points.
 * These points can be iterated over and a shape can be extracted from it.
 */
abstract class PointPath implements Cloneable, Contour {
    /**
     * Only the first pointCount entries belong to the path; later slots may be null or hold
     * leftover objects.
     */
    Point2D.Double[] points;
    int pointCount;

    private WindingRule windingRule;

    protected PointPath() {
        this(16);
    }
    protected PointPath(final int capacity) {
        this(WindingRule.EvenOdd, capacity);
    }
    protected PointPath(final WindingRule windingRule, final int capacity) {
        pointCount = 0;
        if (capacity <= 0)
            throw new IllegalArgumentException("capacity must be positive");
        this.windingRule = windingRule;
        this.points = new Point2D.Double[capacity];
    }
    protected PointPath(final PointPath shape) {
        // The copy's array is sized exactly to pointCount, so its capacity equals its size. A copy
        // of an empty path gets a length-0 array, which ensureCapacity later grows to 1.
        points = new Point2D.Double[shape.pointCount];
        pointCount = shape.pointCount;
        for (int i = shape.pointCount -1; i >= 0; i--) {
            final Point2D.Double p = shape.points[i];
            points[i] = new Point2D.Double(p.x, p.y);
        }
        this.windingRule = shape.getWindingRule();
    }
    @Override
	public Point2D[] getPoints() {
        // Returns new point objects, so callers cannot modify the stored points through the
        // result.
        final Point2D[] points = new Point2D[pointCount];
        for (int i = 0; i < pointCount; i++) {
            Point2D p = this.points[i];
            points[i] = new Point2D.Double(p.getX(), p.getY());
        }
        return points;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > points.length) {
            // Grows to at least double the current length. For example, length 16 asked for 17
            // becomes 32, but asked for 40 becomes 40.
            if (capacity < 2 * points.length) capacity = 2 * points.length;
            final Point2D.Double[] newPoints = new Point2D.Double[capacity];
            // Copies the whole old array, including slots past pointCount, so leftover point
            // objects stay available for reuse.
            System.arraycopy(points, 0, newPoints, 0, points.length);
            this.points = newPoints;
        }
    }

    @Override
    public void clear() {                          // remove unused space
        // Trims the array to pointCount; the points and the size are unchanged.
        if (pointCount < points.length) {
            final Point2D.Double[] newPoints = new Point2D.Double[pointCount];
            System.arraycopy(points, 0, newPoints, 0, pointCount);
            points = newPoints;
        }
    }

    @Override
    public int size() { return pointCount; }

    public WindingRule getWindingRule() { return this.windingRule; }

    /** Sets the winding rule. */
    @Override
    public void addVertex(final WindingRule value) { this.windingRule = value; }

    @Override
    public void addCoordinates(final double x, final double y) {
        // Only the immediately preceding point is compared, so zero-length edges are not stored,
        // but a point equal to an earlier one is still added.
        if (pointCount > 0 && points[pointCount - 1].getX() == x &&
                points[pointCount - 1].getY() == y)
            return;
        ensureCapacity(pointCount + 1);
        // Reuses an existing object in the slot by moving it instead of allocating a new one.
        if (points[pointCount] != null) {
            points[pointCount++].setLocation(x, y);
        } else {
            points[pointCount++] = new Point2D.Double(x, y);
        }
    }
    @Override
    public void addPoint(final Point2D p) {
        addCoordinates(p.getX(), p.getY());
    }
    @Override
    public void addSegment(final Point3 point) {
        addCoordinates(point.getX(), point.getY());
    }
    @Override
    public Rectangle getBounds() { return getBounds2D().getBounds(); }
    @Override
    public boolean contains(final Point2D p) { return contains(p.getX(), p.getY()); }
    @Override
    public Rectangle2D getBounds2D() {
        double boundsMinX, boundsMinY, boundsMaxX, boundsMaxY;
        // An empty path yields a zero rectangle at the origin, and a single point yields a
        // zero-size rectangle at that point.
        if (pointCount > 0) {
            boundsMinX = boundsMaxX = points[0].getX();
            boundsMinY = boundsMaxY = points[0].getY();
            for (int i = 1; i < pointCount; i++) {
                final Point2D p = points[i];
                final double x = p.getX();
                final double y = p.getY();
                if (x < boundsMinX) {
                    boundsMinX = x;
                }
                if (y < boundsMinY) {
                    boundsMinY = y;
                }
                if (x > boundsMaxX) {
                    boundsMaxX = x;
                }
                if (y > boundsMaxY) {
                    boundsMaxY = y;
                }
            }
        } else {
            boundsMinX = 0.0; boundsMinY = 0.0; boundsMaxX = 0.0; boundsMaxY = 0.0;
        }
        return new Rectangle2D.Double(boundsMinX, boundsMinY,
                boundsMaxX - boundsMinX,
                boundsMaxY - boundsMinY);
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
        return new PointPathIterator(this, transform);
    }
    @Override
    public PathIterator getPathIterator(final AffineTransform transform, final double flatness) {
        return getPathIterator(transform);
    }
    /** Signed area of the polygon formed by the points (shoelace formula). */
    @Override
    public double perimeter() {
        double dP = 0;
        if (pointCount > 2) {
            // The closing edge from the last point to the first is summed first, then every edge i
            // -> i+1 from the end backwards. For example, the square (0,0),(1,0),(1,1),(0,1) gives
            // terms 0 + 1 + 1 + 0 = 2, so the result is 1.0. Fewer than three points gives 0.
            dP = points[(pointCount-1)].x * points[0].y - points[(pointCount-1)].y * points[0].x;
            for (int i=pointCount-2; i>=0; i--)
                dP += points[i].x * points[i+1].y - points[i].y * points[i+1].x;
        }
        return dP / 2.0;
    }
    @Override
    public Point2D getPoint(final int i) {
        // An out-of-range index returns null, so getFirstPoint and getLastPoint return null on an
        // empty path.
        if (i >= 0 && i < pointCount) {
            final Point2D p = points[i];
            return new Point2D.Double(p.getX(), p.getY());
        } else {
            return null;
        }
    }
    @Override
    public Point2D getFirstPoint() { return getPoint(0); }
    @Override
    public Point2D getLastPoint() { return getPoint(pointCount-1); }
    /** Whether any edge of this path intersects the given rectangle. */
    @Override
    public boolean intersects2(final Rectangle2D rect) {
        // The bounding-box test rejects distant rectangles before any edge is checked.
        if (Geometry.rectanglesIntersect(rect, getBounds2D())) {
            int start;
            Point2D.Double p1, p2 = null;
            // A closed path also tests its closing edge from the last point to the first; an open
            // path starts with the edge from point 0 to point 1.
            if (isClosed()) {
                p1 = this.points[pointCount - 1];
                start = 0;
            } else {
                p1 = this.points[0];
                start = 1;
            }
            for (int i = start; i < pointCount; i++) {
                p2 = this.points[i];
                if (Geometry.lineIntersectsRectangle(p1.x, p1.y, p2.x, p2.y, rect)) {
                    return true;
                }
                p1 = p2;
            }
        }
        return false;
    }
    @Override
    abstract public Object clone();
    @Override
    public Iterator<Point2D> iterator() {
        // Iterates over the used prefix only, not the whole array.
        return ArrayViews.<Point2D>asList(points, pointCount).iterator();
    }
}
