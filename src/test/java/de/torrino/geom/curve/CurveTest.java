/*
 * Builds Curve objects from AWT shapes and lines and checks their segment flags, curve type and
 * exact bounds, then clips a horizontal line against a closed square, keeping either the inside or
 * the outside.
 */
package de.torrino.geom.curve;

import org.junit.jupiter.api.Test;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CurveTest {
  /** The segment view of the shape analyzer: the demo ellipse as curve. */
  @Test
  void ellipseBecomesClosedCubicCurve() {
    // The ellipse spans x from 0 to 20 and y from 0 to 10, so the exact bounds must reach these
    // extremes, and its path becomes four cubic segments, the first flagged as start and the last
    // as closing.
    final Curve curve = Curve.fromShape(new Ellipse2D.Double(0, 0, 20, 10));
    final List<Curve.IndexedSegment> segments = curve.getSegments();
    assertEquals(4, segments.size());
    assertTrue(segments.get(0).isFlagSet(SegmentFlags.Start));
    assertTrue(segments.get(3).isFlagSet(SegmentFlags.Close));
    assertTrue(curve.getCurveType().isSet(Segment.Type.Cubic));
    final Rectangle2D bounds = curve.getExactBounds().toRectangle();
    assertEquals(0, bounds.getMinX(), 1e-9);
    assertEquals(20, bounds.getMaxX(), 1e-9);
    assertEquals(10, bounds.getMaxY(), 1e-9);
  }

  @Test
  void clipLineToSquare() {
    final Curve square = Curve.fromShape(new Rectangle2D.Double(0, 0, 10, 10));
    final Curve line = Curve.fromLine(new Line2D.Double(-5, 5, 15, 5));
    // The line at y = 5 crosses the square's left and right edges, so keeping the inside leaves
    // one piece from x = 0 to x = 10.
    final Curve inside = line.clipTo(square);
    assertEquals(1, inside.getSegments().size());
    final Segment s = inside.getFirstSegment().getSegment();
    assertEquals(0, s.getStartPoint().getX(), 1e-9);
    assertEquals(10, s.getEndPoint().getX(), 1e-9);
    // Passing true keeps the outside instead: the two pieces from x = -5 to 0 and from 10 to 15.
    assertEquals(2, line.clipTo(square, true).getSegments().size());
    final Curve contained = Curve.fromLine(new Line2D.Double(2, 5, 8, 5));
    // A line wholly inside comes back as the very same object when the inside is kept, and as null
    // when the outside is asked for, since nothing of it lies outside.
    assertSame(contained, contained.clipTo(square));
    assertNull(contained.clipTo(square, true));
  }
}
