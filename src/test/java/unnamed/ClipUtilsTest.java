/*
 * Checks clipping against a 10 by 10 area at the origin. A ray runs one way from its point and a
 * line runs both ways; each gives the part inside the area as a segment, or null when nothing is
 * visible. Boxes are tested for overlap under translations and mapped through a projective
 * transform. A path with two subpaths is then split and turned into contours that are closed or
 * open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Clipping of rays, lines, boxes and shapes against the visible area.
 */
class ClipUtilsTest {

    private static final Rectangle2D AREA = new Rectangle2D.Double(0, 0, 10, 10);

    @Test
    void raysStartAtTheirPointLinesRunBothWays() {
        // The ray from (5,5) along +x leaves the area at (10,5), so its bounds are x from 5 to 10
        // with height 0.
        Line2D part = ClipUtils.clipLine(new Point22(5, 5), new Position2(1, 0), false, AREA);
        assertEquals(new Rectangle2D.Double(5, 5, 5, 0), part.getBounds2D());
        // The line through (5,5) with direction (1,1) is the diagonal, clipped to the corners
        // (0,0) and (10,10).
        part = ClipUtils.clipLine(new Point22(5, 5), new Position2(1, 1), true, AREA);
        assertEquals(new Rectangle2D.Double(0, 0, 10, 10), part.getBounds2D());
        // pointing away, passing beside, or without direction: nothing to draw
        assertNull(ClipUtils.clipLine(new Point22(-5, 5), new Position2(-1, 0), false, AREA));
        assertNull(ClipUtils.clipLine(new Point22(-5, 20), new Position2(1, 0), true, AREA));
        assertNull(ClipUtils.clipLine(new Point22(5, 5), new Position2(0, 0), true, AREA));
    }

    @Test
    void boxesAndShapesFollowTheirTransform() {
        final Clip box = ClipUtils.fromRectangle(AREA);
        // Shifted by (10,10), the box touches the original only at corner (10,10), and that counts
        // as intersecting. A shift of 10.5 leaves a gap of 0.5.
        assertTrue(ClipUtils.intersects(box, AffineTransform3D.translation(10, 10, 0), box));
        assertFalse(ClipUtils.intersects(box, AffineTransform3D.translation(10.5, 0, 0), box));
        // A rectangle with zero width and height gives a clip that is not valid.
        assertFalse(ClipUtils.fromRectangle(new Rectangle2D.Double(1, 1, 0, 0)).isValid());

        // a projective transform divides by w = 1 + x / 10, so x = 10 lands on 5
        final Transform3D perspective = new AffineTransform3D(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.1, 0, 0, 1);
        // y is divided too: (10,10) maps to (5,5) while (0,10) stays, so the height remains 10.
        assertEquals(new Rectangle2D.Double(0, 0, 5, 10), ClipUtils.transform(AREA, perspective).getBounds2D());
        // The maximum takes x = 5 from the corners at x = 10 and y = 10 from the corner (0,10), so
        // it combines different corners.
        assertEquals(new Point3(5, 10, 0), ClipUtils.transform(perspective, box).getMax());

        final Path2D.Double two = new Path2D.Double();
        two.moveTo(0, 0);
        two.lineTo(1, 0);
        two.lineTo(1, 1);
        two.closePath();
        // The second moveTo starts a new subpath: the closed triangle comes first, then the open
        // quadratic curve.
        two.moveTo(5, 5);
        two.quadTo(6, 6, 7, 5);
        assertEquals(2, ClipUtils.splitShape(two).size());
        final List<Contour> contours = ClipUtils.toContours(two, 0.1);
        assertEquals(2, contours.size());
        // Contours follow the order of the subpaths, so index 0 is the closed triangle.
        assertTrue(((ClosableShape) contours.get(0)).isClosed());
        assertFalse(((ClosableShape) contours.get(1)).isClosed());
    }
}
