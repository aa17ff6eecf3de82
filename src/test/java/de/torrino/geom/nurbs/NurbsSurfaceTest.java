package de.torrino.geom.nurbs;

import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NurbsSurfaceTest {
  @Test
  void unitArcLiesOnCircle() {
    final ConcreteNurbsCurve<?, ?, ?, IPoint2D, ?> arc = NurbsCurve.createUnitArc2D(Angle.degrees(90));
    for (int i = 0; i <= 10; ++i) {
      final double u = arc.getParameterInterval().getStart() + i * arc.getParameterInterval().getExtent() / 10;
      final IPoint2D p = arc.calcPoint2D(u);
      assertEquals(1.0, Math.hypot(p.getX(), p.getY()), 1e-12);
    }
  }

  @Test
  void surfaceOfRevolutionIsCylinder() {
    final ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> line = NurbsCurve.createLine3D(new ImmutablePoint3D(2, 0, 0), new ImmutablePoint3D(2, 0, 5));
    final ConcreteNurbsSurface<?, ?, ?> cylinder = NurbsSurface.createSurfaceOfRevolution(line, IPoint3D.ZERO, IVector3D.Z_AXIS, Angle.ZERO_RADIANS, Angle.FULL_CIRCLE_RADIANS);
    for (int i = 0; i <= 8; ++i) {
      final double v = cylinder.getParameterIntervalV().getStart() + i * cylinder.getParameterIntervalV().getExtent() / 8;
      final double u = cylinder.getParameterIntervalU().getMid();
      final IPoint3D p = cylinder.calcPoint3D(u, v);
      assertEquals(2.0, Math.hypot(p.getX(), p.getY()), 1e-9);
      assertEquals(2.5, p.getZ(), 1e-9);
    }
    final NurbsSurface.ProjectionInfo info = cylinder.project(new ImmutablePoint3D(3, 0, 1));
    assertEquals(1.0, Math.sqrt(info.getDistanceSquared()), 1e-6);
  }
}
