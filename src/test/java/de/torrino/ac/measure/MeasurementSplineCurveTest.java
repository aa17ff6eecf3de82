package de.torrino.ac.measure;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcSpline;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import org.junit.jupiter.api.Test;

import java.awt.geom.Rectangle2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MeasurementSplineCurveTest {

  @Test
  void nearestPartOfASplineIsThePieceAroundItsFoot() {
    // a parabola arc from (0,0) over (1,1) to (2,0)
    final AcSpline spline = new AcSpline(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000));
    spline.setDegree((short)2);
    spline.setKnots(0, 0, 0, 1, 1, 1);
    spline.setControlPoints(new HomCoords3D(0, 0, 0), new HomCoords3D(1, 2, 0), new HomCoords3D(2, 0, 0));
    final MeasurementSplineCurve curve = new MeasurementSplineCurve(MeasureFlags.Curve, spline.getNurbsCurve());

    final MeasurementInfo info = curve.findNearest(new ImmutablePoint3D(1, 5, 0));
    System.out.println(info.getMeasurementPoints().size()+" "+info.getMeasurementCurves().size());
    for (MeasurementPoint p : info.getMeasurementPoints()) System.out.println(p.getPosition()+" "+p.getPointFlags());
    for (MeasurementCurve c : info.getMeasurementCurves()) System.out.println(c.getProjection(Transformation3D.IDENTITY).getBounds2D());
    final MeasurementInfo on = curve.findNearest(new ImmutablePoint3D(0.5, 0.75, 0));
    System.out.println(on.getMeasurementPoints().size()+" "+on.getMeasurementCurves().size());
    for (MeasurementPoint p : on.getMeasurementPoints()) System.out.println(p.getPosition()+" "+p.getPointFlags());
    for (MeasurementCurve c : on.getMeasurementCurves()) System.out.println(c.getProjection(Transformation3D.IDENTITY).getBounds2D());
  }
}
