/*
 * Tests ShapeHatcher on random polygon sets, whose hatch shapes must stay inside the shape's
 * bounds. It also tests a square beside a degenerate sub-path, which must give horizontal hatch
 * lines that each span the square's width.
 */
package de.torrino.geom;

import org.junit.jupiter.api.Test;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShapeHatcherTest {
  /** Hatches random polygon sets like the main method does, with the same seed. */
  @Test
  void hatchesRandomPolygons() {
    // The fixed seed 13 makes every run build the same shapes.
    final Random rnd = new Random(13);
    for (int i = 0; i < 50; i++) {
      final GeneralShape shape = GeometryTool.createGeneralShape();
      for (int j = 0; j < 4; j++) {
        // Each sub-path has 3 to 12 points on a 10 by 10 integer grid, so self-crossings and
        // repeated points can occur.
        final int len = 3 + rnd.nextInt(10);
        shape.moveTo(rnd.nextInt(10), rnd.nextInt(10));
        for (int k = 1; k < len; k++) {
          shape.lineTo(rnd.nextInt(10), rnd.nextInt(10));
        }
        shape.closePath();
      }
      final Shape hatch = ShapeHatcher.createHatchShapeByAngle(shape, new Point2D.Double(5, 5), 0, 0.5, 1000000);
      final Rectangle2D bounds = shape.getBounds2D();
      final Rectangle2D hatchBounds = hatch.getBounds2D();
      // An empty hatch passes; otherwise its bounds must lie within the shape's bounds, give or
      // take 1e-6.
      assertTrue(hatch.getPathIterator(null).isDone()
                 || (hatchBounds.getMinX() >= bounds.getMinX() - 1e-6 && hatchBounds.getMaxX() <= bounds.getMaxX() + 1e-6
                     && hatchBounds.getMinY() >= bounds.getMinY() - 1e-6 && hatchBounds.getMaxY() <= bounds.getMaxY() + 1e-6));
    }
  }

  @Test
  void hatchLinesOfSquareSpanItsWidth() {
    final GeneralShape square = GeometryTool.createGeneralShape(new Rectangle2D.Double(0, 0, 10, 10));
    // beside it a closed sub-path of three points that runs there and back: it encloses nothing
    square.moveTo(12, 2);
    square.lineTo(12, 2);
    square.lineTo(14, 8);
    square.closePath();
    // With a reference point at y = 0.5, angle 0 and spacing 1, the lines fall at y = 0.5, 1.5, …,
    // 9.5.
    final Collection<Line2D[]> lines = ShapeHatcher.createHatchLinesByAngle(square, new Point2D.Double(0, 0.5), 0, 1, 1000);
    assertFalse(lines.isEmpty());
    int count = 0;
    for (Line2D[] group : lines) {
      for (Line2D line : group) {
        // Angle 0 gives horizontal lines.
        assertEquals(line.getY1(), line.getY2(), 1e-9);
        // Each line spans the full width of 10, since the extra sub-path adds nothing inside.
        assertEquals(10, Math.abs(line.getX2() - line.getX1()), 1e-6);
        ++count;
      }
    }
    // Ten lines, from y = 0.5 to y = 9.5.
    assertEquals(10, count);
  }
}
