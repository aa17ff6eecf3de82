/*
 * Base for clip edges on a vertical line x, finding where a segment meets that line.
 */
package unnamed;

import java.awt.Point;

abstract class VerticalBoundary implements Boundary {
    private final int bound;
    protected VerticalBoundary(int x) {
        bound = x;
    }
    @Override
    public Point intersect(int x1, int y1, int x2, int y2) {
        // Integer interpolation, truncated: (-4, 0)-(4, 8) at bound 0 gives y = 0 + 4 * 8 / 8 = 4.
        int y = y1 + (bound - x1) * (y2 - y1) / (x2 - x1);
        return new Point(bound, y);
    }
}
