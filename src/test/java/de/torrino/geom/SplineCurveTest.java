/*
 * Checks that a quadratic spline with uniform, unclamped knots splits into one Bézier segment per
 * knot span of its drawn range, and that the ends of the first and last segment match the curve
 * evaluated at the ends of that range.
 */
package de.torrino.geom;

import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SplineCurveTest {
  @Test
  void unclampedQuadraticSplineDecomposesAlongItsCurve() {
    // uniform knots as in a closed spline: the drawn range is [2, 5]
    final SplineCurve curve = new SplineCurve(2, new double[] {0, 1, 2, 3, 4, 5, 6, 7}, new IPoint3D[] {
        new Point3D(0, 0, 0), new Point3D(1, 2, 0), new Point3D(3, 3, 0), new Point3D(5, 1, 0), new Point3D(6, 4, 0)});
    // Degree 2 with 5 control points needs 5 + 2 + 1 = 8 knots, and the drawn range runs from knot
    // 2 to knot 5; its spans [2,3], [3,4] and [4,5] give three segments.
    final BezierCurveSegment[] segments = curve.decomposeCurve();
    assertEquals(3, segments.length);
    final HomCoords3D start = segments[0].getControlPoints()[0];
    final HomCoords3D end = segments[2].getControlPoints()[2];
    // z is set to 0 because every control point lies in the plane z = 0, so only x and y of the
    // segment end points need comparing.
    assertEquals(0, curve.calcPoint(2).minus(new Point3D(start.getX(), start.getY(), 0)).length(), 1e-9);
    assertEquals(0, curve.calcPoint(5).minus(new Point3D(end.getX(), end.getY(), 0)).length(), 1e-9);
  }
}
