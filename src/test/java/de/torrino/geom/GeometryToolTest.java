/*
 * Tests GeometryTool conversions from Java 2D shapes. It covers one polygon per sub-path, reversed
 * shapes, tight curve bounds and line–rectangle intersection points. ShapeTriangulator is checked
 * on a square with a hole, where the triangle areas must add up to the enclosed area. It is also
 * checked on a star, where each triangle must be anti-clockwise.
 */
package de.torrino.geom;

import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint2D;
import org.junit.jupiter.api.Test;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeometryToolTest {
  @Test
  void polygonShapesPerSubPathAndReversal() {
    final Path2D.Double path = new Path2D.Double();
    // Two rectangles appended without connecting lines form two separate sub-paths.
    path.append(new Rectangle2D.Double(0, 0, 2, 2), false);
    path.append(new Rectangle2D.Double(5, 5, 1, 1), false);
    final List<PolygonShape> polygons = GeometryTool.createPolygonShapes(path);
    assertEquals(2, polygons.size());
    // The closing segment adds no fifth vertex, so the rectangle has four.
    assertEquals(4, polygons.get(0).getNumberVertices());
    final double area = polygons.get(0).getArea();
    final PolygonShape reversed = GeometryTool.createPolygonShapes(GeometryTool.createReversedShape(path)).get(0);
    // Reversing the path reverses the vertex order, so the area changes sign.
    assertEquals(-area, reversed.getArea(), 1e-12);
    assertEquals(2, GeometryTool.getNumberOfPaths(path));
    // Every sub-path ends with a close, so the shape does not count as open.
    assertFalse(GeometryTool.SHAPE_IS_OPEN.test(path));
  }

  @Test
  void exactBoundsOfCurveAreTight() {
    // The control points reach y = 10, but y(t) = 30 t (1 - t) peaks at t = 0.5 with 7.5, so the
    // exact bounds are tighter than the control box.
    final CubicCurve2D.Double curve = new CubicCurve2D.Double(0, 0, 0, 10, 10, 10, 10, 0);
    final Bounds2D exact = GeometryTool.getExactBounds(curve);
    assertEquals(7.5, exact.getMaximalY(), 1e-12);
    // An empty path gives bounds that are not valid.
    assertFalse(GeometryTool.getExactBounds(new Path2D.Double()).isValid());
  }

  @Test
  void lineIntersectionsWithSquare() {
    final Collection<IPoint2D> points = GeometryTool.calcIntersectionPoints(new Rectangle2D.Double(0, 0, 4, 4), -1, 1, 1, 0);
    // The line crosses the square on two opposite sides, at x = 0 and x = 4.
    assertEquals(2, points.size());
    // The checks below rely on the collection listing the point at x = 0 first.
    final Indexable<IPoint2D> sorted = Indexable.viewList(new java.util.ArrayList<>(points));
    assertEquals(0, sorted.get(0).getX(), 1e-12);
    assertEquals(4, sorted.get(1).getX(), 1e-12);
  }

  @Test
  void triangulationCoversAreaWithHole() {
    // With even-odd winding, the inner square is a hole.
    final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
    path.append(new Rectangle2D.Double(0, 0, 10, 10), false);
    path.append(new Rectangle2D.Double(4, 4, 2, 2), false);
    double area = 0;
    for (ShapeTriangulator.Triangulation t : ShapeTriangulator.triangulate(path, Accuracy.absolute(0.01))) {
      final List<IPoint2D> p = t.getPoints();
      for (ShapeTriangulator.Triangulation.Triangle tr : t.getTriangles()) {
        final IPoint2D a = p.get(tr.getI1()), b = p.get(tr.getI2()), c = p.get(tr.getI3());
        // Half the absolute cross product of two edges is a triangle's area; the sum must be 100
        // minus the hole's 4, which is 96.
        area += Math.abs((b.getX() - a.getX()) * (c.getY() - a.getY()) - (c.getX() - a.getX()) * (b.getY() - a.getY())) / 2;
      }
    }
    assertEquals(96, area, 1e-9);
    assertTrue(PolygonTool.contains(GeometryTool.createPolygonShape(new Rectangle2D.Double(0, 0, 10, 10)),
                                    GeometryTool.createPolygonShape(new Rectangle2D.Double(4, 4, 2, 2))));
  }

  @Test
  void triangulatedStarKeepsEveryTriangleAntiClockwise() {
    final Path2D.Double star = new Path2D.Double();
    for (int i = 0; i < 12; i++) {
      // Twelve points at 30 degree steps alternate between radius 10 and radius 7, which gives a
      // non-convex star.
      final double r = i % 2 == 0 ? 10 : 7, t = Math.PI * i / 6;
      if (i == 0) star.moveTo(r * Math.cos(t), r * Math.sin(t)); else star.lineTo(r * Math.cos(t), r * Math.sin(t));
    }
    star.closePath();
    for (ShapeTriangulator.Triangulation t : ShapeTriangulator.triangulate(star, Accuracy.absolute(0.01))) {
      final List<IPoint2D> p = t.getPoints();
      for (ShapeTriangulator.Triangulation.Triangle tr : t.getTriangles()) {
        final IPoint2D a = p.get(tr.getI1()), b = p.get(tr.getI2()), c = p.get(tr.getI3());
        // A positive cross product means that a, b and c turn anti-clockwise.
        assertTrue((b.getX() - a.getX()) * (c.getY() - a.getY()) - (c.getX() - a.getX()) * (b.getY() - a.getY()) > 0);
      }
    }
  }
}
