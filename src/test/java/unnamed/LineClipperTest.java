package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Polygon;

import org.junit.jupiter.api.Test;

class LineClipperTest {

    @Test
    void polygonWhoseLeftClipLiesAboveTheAreaIsClippedAway() {
        // The part right of the left edge lies wholly above the top edge; the bottom edge is still queued.
        Polygon pg = new Polygon(new int[] { -10, -10, 5, -1 }, new int[] { 200, -10, -10, -5 }, 4);
        // Nothing left may come back as null or as an empty polygon; both count as zero points.
        Polygon clipped = LineClipper.clipPolygon(pg, 0, 100, 0, 100);
        assertEquals(0, clipped == null ? 0 : clipped.npoints);
    }
}
