/*
 * Checks that a second line segment continuing in the direction of the first widens the path's
 * bounds to x 3, not just to the first end at x 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class PathBufferTest {

    @Test
    void boundsCoverALineExtendedInTheSameDirection() {
        Path2D path = new Path2D();
        path.moveTo(0, 0);
        path.lineTo(1, 0);
        path.lineTo(3, 0);
        assertEquals(new Rectangle2D.Double(0, 0, 3, 0), path.getBounds2D());
    }
}
