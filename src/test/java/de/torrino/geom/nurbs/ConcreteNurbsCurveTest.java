/*
 * Tests non-rational NURBS curves built from a knot vector and an immutable control polygon. It
 * covers projecting points onto a parabola arc, including clamping at the start, and sampling fit
 * points per span on a three-span cubic. It also checks that inserting a knot and raising the
 * degree leave the shape unchanged. Every result is compared with direct evaluation by
 * calcPoint3D.
 */
package de.torrino.geom.nurbs;

import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConcreteNurbsCurveTest {

  @Test
  void projectionIteratesToTheFootAndStopsAtTheCurvesEnd() {
    // a parabola arc from (0,0) over (1,1) to (2,0)
    final ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> curve = new ConcreteNurbsCurve<>(
        new KnotVector(2, 0, 0, 0, 1, 1, 1),
        new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D,
            List.<IPoint3D>of(new ImmutablePoint3D(0, 0, 0), new ImmutablePoint3D(1, 2, 0), new ImmutablePoint3D(2, 0, 0))));

    // On this arc C(u) = (2u, 4u - 4u²) and C'(u) = (2, 4 - 8u); with P = (1.2, 3) the dot product
    // expands to 32u³ - 48u² + 44u - 14.4, which is four times the cubic checked below.
    final NurbsCurve.ProjectionInfo<IPoint3D, IVector3D> foot = curve.project(new ImmutablePoint3D(1.2, 3, 0));
    // the foot u satisfies C'(u)·(C(u) - P) = 0: 8u³ - 12u² + 11u - 3.6 = 0 on this arc
    final double u = foot.getU();
    assertEquals(0, 8 * u * u * u - 12 * u * u + 11 * u - 3.6, 1e-4);
    // The returned position must be the curve point at the returned parameter to 1e-12, so it is
    // evaluated at u and not carried over from an iteration step.
    assertEquals(0, foot.getPosition().minus(curve.calcPoint3D(u)).length(), 1e-12);

    // beyond the start the step is clamped to the first parameter
    assertEquals(0, curve.project(new ImmutablePoint3D(-1, -2, 0)).getU(), 1e-12);
  }

  /** A cubic with three spans (two simple interior knots). */
  private static final ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> CUBIC = new ConcreteNurbsCurve<>(
      new KnotVector(3, 0, 0, 0, 0, 1, 2, 3, 3, 3, 3),
      new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D,
          List.<IPoint3D>of(new ImmutablePoint3D(0, 0, 0), new ImmutablePoint3D(1, 2, 0), new ImmutablePoint3D(2, 2, 0),
              new ImmutablePoint3D(3, 0, 0), new ImmutablePoint3D(4, 1, 0), new ImmutablePoint3D(5, 3, 0))));

  @Test
  void fastFitPointsSampleEverySpanEvenly() {
    // 20 points per span make the cubic step with forward differences
    final List<IPoint3D> view = CUBIC.getControlPolygon().createFitPoints(CUBIC.getKnotVector(), new FitAccuracy(20));
    final Indexable<IPoint3D> fit = CUBIC.calcFitPoints(20);
    // Three spans of 20 points give 60 points in the control polygon's view, which stops before
    // the end; calcFitPoints and calcParamFitPoints add the end point at u = 3, giving 61.
    assertEquals(60, view.size());
    assertEquals(61, fit.size());
    assertEquals(61, CUBIC.calcParamFitPoints(new FitAccuracy(20)).size());
    // Point i lies at u = i/20, e.g. i = 25 at u = 1.25 in the second span, so stepping must agree
    // with direct evaluation across the span boundaries at 1 and 2.
    for (int i = 0; i < 60; i++) {
      final IPoint3D p = CUBIC.calcPoint3D(i / 20.0);
      assertEquals(0, view.get(i).minus(p).length(), 1e-9, "u=" + i / 20.0);
      assertEquals(0, fit.get(i).minus(p).length(), 1e-9, "u=" + i / 20.0);
    }
  }

  @Test
  void insertingOneKnotIntoCubicKeepsTheShape() {
    final ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> curve = new ConcreteNurbsCurve<>(
        new KnotVector(3, 0, 0, 0, 0, 1, 1, 1, 1),
        new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D,
            List.<IPoint3D>of(new ImmutablePoint3D(0, 0, 0), new ImmutablePoint3D(1, 2, 0),
                new ImmutablePoint3D(2, 2, 0), new ImmutablePoint3D(3, 0, 0))));

    // Inserting u = 0.5 once into the single Bézier span splits it there; the refined curve must
    // give the same point at the new knot.
    final ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> refined = curve.performKnotInsertion(0.5, 1);
    assertEquals(0, refined.calcPoint3D(0.5).minus(curve.calcPoint3D(0.5)).length(), 1e-12);
  }

  @Test
  void elevatingCubicWithSimpleKnotsKeepsTheShape() {
    // Steps of 0.25 are exact in binary, so u reaches the interior knots 1 and 2 and the end value
    // 3 exactly, and points inside each span are checked too.
    final NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> elevated = CUBIC.elevateDegreeTo(4);
    for (double u = 0; u <= 3; u += 0.25) {
      assertEquals(0, elevated.calcPoint3D(u).minus(CUBIC.calcPoint3D(u)).length(), 1e-12, "u=" + u);
    }
  }
}
