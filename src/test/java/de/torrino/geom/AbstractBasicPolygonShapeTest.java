/*
 * Tests polygon area and containment: the area is positive for a counter-clockwise rectangle and
 * turns negative once the vertex order is reversed. A vertex added twice in succession is kept
 * only once.
 */
package de.torrino.geom;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AbstractBasicPolygonShapeTest {
  @Test
  void areaIsSignedByOrientation() {
    final PolygonShape ccw = new BasicPolygonShape();
    ccw.addVertex(0, 0);
    ccw.addVertex(4, 0);
    ccw.addVertex(4, 3);
    ccw.addVertex(0, 3);
    // The 4 by 3 rectangle gives 12.
    assertEquals(12.0, ccw.getArea(), 1e-12);
    ccw.invertSequence();
    assertEquals(-12.0, ccw.getArea(), 1e-12);
  }

  @Test
  void containsAndRepeatedVertices() {
    final PolygonShape triangle = new BasicPolygonShape();
    triangle.addVertex(0, 0);
    // The repeated (0, 0) is not added again, so three vertices remain.
    triangle.addVertex(0, 0);
    triangle.addVertex(10, 0);
    triangle.addVertex(0, 10);
    assertEquals(3, triangle.getNumberVertices());
    assertTrue(triangle.contains(2, 2));
    // (8, 8) lies beyond the hypotenuse x + y = 10.
    assertFalse(triangle.contains(8, 8));
  }
}
