/*
 * Tests findNearest of spline measurement curves. For a query on the curve it returns a single
 * point flagged PointMappedToCurve at the query position. For a query off the curve it returns
 * short curve pieces around the foot instead of points. The second test repeats this on the NURBS
 * curve of a circle, including a query whose foot lies where the curve's parameter range starts
 * and ends.
 */
package de.torrino.ac.measure;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCircle;
import de.torrino.ac.db.AcSpline;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import org.junit.jupiter.api.Test;

import java.awt.geom.Rectangle2D;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MeasurementSplineCurveTest {

  @Test
  void aSplineGivesThePointOnItOrThePieceAroundTheFoot() {
    // a parabola arc from (0,0) over (1,1) to (2,0)
    final AcSpline spline = new AcSpline(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000));
    spline.setDegree((short)2);
    // Clamped quadratic knots with three control points make one arc, whose point at t = 0.5 is
    // 0.25·(0,0) + 0.5·(1,2) + 0.25·(2,0) = (1,1).
    spline.setKnots(0, 0, 0, 1, 1, 1);
    spline.setControlPoints(new HomCoords3D(0, 0, 0), new HomCoords3D(1, 2, 0), new HomCoords3D(2, 0, 0));
    final MeasurementSplineCurve curve = new MeasurementSplineCurve(MeasureFlags.Curve, spline.getNurbsCurve());

    // (0.5, 0.75) lies on the arc: with x = 2t the arc is y = 2x − x², and at x = 0.5 that gives
    // 0.75.
    final MeasurementInfo on = curve.findNearest(new ImmutablePoint3D(0.5, 0.75, 0));
    assertTrue(on.getMeasurementCurves().isEmpty());
    final MeasurementPoint point = on.getMeasurementPoints().iterator().next();
    assertTrue(point.getPointFlags().isSet(MeasureFlags.PointMappedToCurve));
    assertEquals(0, point.getPosition().minus(new ImmutablePoint3D(0.5, 0.75, 0)).length(), 1e-9);

    // off the curve the distance is flat around the foot (1,1): that short piece is found
    final MeasurementInfo off = curve.findNearest(new ImmutablePoint3D(1, 5, 0));
    assertTrue(off.getMeasurementPoints().isEmpty());
    assertEquals(1, off.getMeasurementCurves().size());
    final Rectangle2D piece = off.getMeasurementCurves().iterator().next().getProjection(Transformation3D.IDENTITY).getBounds2D();
    assertEquals(1, piece.getCenterX(), 1e-3);
    assertEquals(1, piece.getCenterY(), 1e-3);
    assertTrue(piece.getWidth() < 1e-2);
  }

  @Test
  void aCircleGivesTheFootQuicklyAlsoAtItsSeam() {
    // radius 2 around (1,1): a rational periodic NURBS on [0,1], starting and ending at (3,1)
    final AcCircle circle = new AcCircle(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000), 2, 1, 1);
    // The test uses the first measurement curve that the circle reports when all flags are
    // requested.
    final MeasurementCurve curve = circle.getMeasurementInfo(MeasureFlags.ALL).getMeasurementCurves().iterator().next();
    // The preemptive timeout runs the block on another thread and fails it after five seconds, so
    // a search that never ends fails the test instead of hanging.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
      // This point is √2 from the centre along each axis, so it is 2 from (1,1) and lies on the
      // circle at 45 degrees.
      final ImmutablePoint3D onCurve = new ImmutablePoint3D(1 + Math.sqrt(2), 1 + Math.sqrt(2), 0);
      final MeasurementPoint point = curve.findNearest(onCurve).getMeasurementPoints().iterator().next();
      assertEquals(0, point.getPosition().minus(onCurve).length(), 1e-9);

      // the foot (3,1) of (5,1) is the seam: the pieces at both ends of the range hold it
      final MeasurementInfo off = curve.findNearest(new ImmutablePoint3D(5, 1, 0));
      assertFalse(off.getMeasurementCurves().isEmpty());
      // Every returned piece, whichever end of the range it comes from, must be centred on the
      // seam.
      for (MeasurementCurve piece : off.getMeasurementCurves()) {
        final Rectangle2D bounds = piece.getProjection(Transformation3D.IDENTITY).getBounds2D();
        assertEquals(3, bounds.getCenterX(), 1e-3);
        assertEquals(1, bounds.getCenterY(), 1e-3);
      }
    });
  }
}
