package de.torrino.ac.measure;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCircle;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.EnumBitMask;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MeasurementSplineCurveTest {

  @Test
  void circleCurveGivesTheNearestPointOrTheWholeEquidistantArc() {
    final AcCircle circle = new AcCircle(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000), 2, 1, 1);
    final MeasurementCurve curve = circle.getMeasurementInfo(EnumBitMask.toMask(MeasureFlags.Curve)).getMeasurementCurves().iterator().next();

    final MeasurementInfo outside = curve.findNearest(new ImmutablePoint3D(6, 1, 0));
    assertTrue(outside.getMeasurementCurves().isEmpty());
    assertEquals(1, outside.getMeasurementPoints().size());
    final MeasurementPoint foot = outside.getMeasurementPoints().iterator().next();
    assertTrue(foot.getPointFlags().isSet(MeasureFlags.PointMappedToCurve));
    assertEquals(0, foot.getPosition().minus(new ImmutablePoint3D(3, 1, 0)).length(), 1e-6);

    // every point of the circle is as near to its center: the near part is a piece of curve
    final MeasurementInfo center = curve.findNearest(new ImmutablePoint3D(1, 1, 0));
    assertTrue(center.getMeasurementPoints().isEmpty());
    assertTrue(center.getMeasurementCurves().iterator().next() instanceof MeasurementSplineCurve);
  }
}
