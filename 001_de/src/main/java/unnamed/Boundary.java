/*
 * One clip edge: an inside test and where a segment crosses it.
 */
package unnamed;

import java.awt.Point;

interface Boundary {
    boolean isInside(int x, int y);
    Point intersect(int x1, int y1, int x2, int y2);
}
