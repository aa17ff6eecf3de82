package unnamed;

import java.awt.Shape;

/**
 * A path built from segments, which can tell what lies inside it.
 */
public class Path2D extends PathBuffer {

    public Path2D() {
        super();
    }

    public Path2D(final WindingRule windingRule) {
        super(windingRule);
    }

    public Path2D(final WindingRule windingRule, final int initialCapacity) {
        super(windingRule, initialCapacity);
    }

    /**
     * Create a new path from the given shape, using its winding rule.
     *
     * @param shape The shape to copy.
     */
    public Path2D(final Shape shape) {
        super(shape);
    }

    @Override
    public boolean contains(final double x, final double y) {
        // A lone move encloses no area.
        if (getTypeCount() < 2) {
            return false;
        }
        return java.awt.geom.Path2D.contains(getPathIterator(null), x, y);
    }

    @Override
    public boolean contains(final double x, final double y, final double width, final double height) {
        // The bounds test is a quick rejection: a rectangle not inside the bounds cannot be inside
        // the path, so the iteration is skipped.
        if (getTypeCount() < 2 || !getBounds2D().contains(x, y, width, height)) {
            return false;
        }
        return java.awt.geom.Path2D.contains(getPathIterator(null), x, y, width, height);
    }

    @Override
    public boolean intersects(final double x, final double y, final double width, final double height) {
        // The cheap bounds test runs first, and the path is walked only when the bounds touch the
        // rectangle.
        return getBounds2D().intersects(x, y, width, height)
                && java.awt.geom.Path2D.intersects(getPathIterator(null), x, y, width, height);
    }
}
