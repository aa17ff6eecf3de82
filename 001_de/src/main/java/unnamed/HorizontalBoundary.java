/*
 * Base for clip edges on a horizontal line y, finding where a segment meets that line.
 */
package unnamed;

import java.awt.Point;

abstract class HorizontalBoundary implements Boundary {
    private final int bound;
    
    protected HorizontalBoundary(int y) {
        bound = y;
    }
    
    @Override
    public Point intersect(int x1, int y1, int x2, int y2) {
        // Integer interpolation, truncated: (0, 0)-(10, 20) at bound 5 gives x = 0 + 5 * 10 / 20 =
        // 2.
        int x = x1 + (bound - y1) * (x2 - x1) / (y2 - y1);
        return new Point(x, bound);
    }
}
