/*
 * Checks how group 70 of a spline is decoded when the drawing is being read as a 2013 DXF. The
 * value 24 must keep the linear flag set and give chord knot parametrization.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AcSplineBaseTest {

  @Test
  void aPlanarLinearSplineOfA2013FileKeepsItsLinearFlag() {
    // The drawing carries version 2013 and file format Dxf, and the DxfReadState built from it
    // passes both to setGroup.
    final Drawing drawing = Drawing.createForTestReading(null, AcVersion.VERSION_ACAD_2013, null,
                                                         DefaultAcSettings.DEFAULT_SETTINGS, FileFormat.Dxf);
    final AcSpline spline = new AcSpline(drawing);
    // group 70 = 8 (planar) + 16 (linear), chord parametrization
    spline.setGroup((short)70, (short)24, new DxfReadState(drawing));
    assertTrue(spline.getFlags().isSet(AcSplineBase.SplineFlags.Linear));
    // The chord parametrization comes from group 70 alone, since no other group is set on the
    // spline.
    assertEquals(AcSplineBase.KnotParametrization.Chord, spline.getKnotParametrization());
  }
}
