/*
 * Tests containment and intersection for a polygon whose points are its vertices. Point
 * containment computes a winding number in findPointIndex and reads it according to the winding
 * rule. Rectangle tests first check the bounding box and single points. If those do not decide,
 * they build a four-point rectangle contour through ClipUtils and ask PathUtils whether the
 * polygon and that contour intersect.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A polygon shape.
 */
abstract class PolygonShape extends PointPath {
    protected PolygonShape() {
    }

    protected PolygonShape(int capacity) {
        super(capacity);
    }

    protected PolygonShape(PolygonShape other) {
        super(other);
    }


    @Override
    public boolean contains(final double x, final double y) {
        final int windings = findPointIndex(x, y);
        // NonZero counts any nonzero winding as inside; otherwise parity decides. For example, a
        // winding of 2 is inside under NonZero but outside under EvenOdd.
        if (getWindingRule() == WindingRule.NonZero)
            return (windings != 0);
        else
            return (windings & 1) != 0;
    }

    @Override
    public boolean contains(final double x, final double y, final double width, final double height) {
        if (width == 0 || height == 0)
            return contains(x, y) && contains(x + width, y + height);
        // The rectangle counts as contained only if it lies within the bounds, its corner (x, y)
        // is inside, and no polygon edge crosses its outline.
        if (getBounds2D().contains(x, y, width, height) && contains(x, y)) {
            final Contour contour = ClipUtils.createClosable(4);
            contour.addCoordinates(x, y);
            contour.addCoordinates(x + width, y);
            contour.addCoordinates(x + width, y + height);
            contour.addCoordinates(x, y + height);
            return !PathUtils.polygonsIntersect(this, contour, true);
        }
        return false;
    }

    @Override
    public boolean intersects(final double x, final double y, final double width, final double height) {
        final Rectangle2D bounds = getBounds2D();

        // A polygon with flat bounds has collapsed to a line or a point, so the rectangle is
        // tested against the bounds' diagonal instead.
        if (bounds.getWidth() == 0 || bounds.getHeight() == 0)
            return new Rectangle2D.Double(x, y, width, height).intersectsLine(
                    bounds.getX(), bounds.getY(), bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());

        if (bounds.intersects(x, y, width, height)) {
            // Bounds lying wholly inside the rectangle, or the rectangle's centre lying inside the
            // polygon, settle the answer without testing edges.
            if (ClipUtils.rectangleContains(x, y, width, height, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()))
                return true;

            if (contains(x + width / 2.0, y + height / 2.0))
                return true;

            Contour c = ClipUtils.createClosable(4);
            c.addCoordinates(x, y);
            c.addCoordinates(x + width, y);
            c.addCoordinates(x + width, y + height);
            c.addCoordinates(x, y + height);
            return PathUtils.polygonsIntersect(this, c, true);
        }
        return false;
    }

    /** Winding number of the given point with respect to this polygon. */
    @Override
    public int findPointIndex(final double x, final double y) {
        // Each edge crossing the horizontal line through (x, y) adds or subtracts one. An edge
        // going up (last.y <= y < current.y) counts +1 when sideOfLine is positive, and an edge
        // going down counts -1 when it is negative. The half-open y test counts a vertex lying
        // exactly on that line once. Fewer than three points always gives 0.
        Point2D current, last = null;
        int result = 0;
        int count = size();
        if (count >= 3) {
            last = getPoint(count - 1);
            for (int i = 0; i < count; i++) {
                current = getPoint(i);
                assert last != null;
                assert current != null;
                if (last.getY() <= y) {
                    if (current.getY() > y && Geometry.sideOfLine(last.getX(), last.getY(), current.getX(), current.getY(), x, y) > 0.0) {
                        result++;
                    }
                } else if (current.getY() <= y && Geometry.sideOfLine(last.getX(), last.getY(), current.getX(), current.getY(), x, y) < 0.0) {
                    result--;
                }
                last = current;
            }
        }
        return result;
    }

    @Override
    abstract public Object clone();
}
