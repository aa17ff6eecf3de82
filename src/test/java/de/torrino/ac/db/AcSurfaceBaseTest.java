/*
 * Feeds an extruded surface the DXF groups of binary ACIS data by hand. After finishRead, the
 * extruded surface must hold binary class data with exactly the bytes given in group 310.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class AcSurfaceBaseTest {

  @Test
  void binaryAcisDataOfAnExtrudedSurfaceIsRead() {
    final Drawing drawing = Drawing.createForTestReading(null, AcVersion.VERSION_ACAD_2010, null,
                                                         DefaultAcSettings.DEFAULT_SETTINGS, FileFormat.Dxf);
    final AcExtrudedSurface surface = new AcExtrudedSurface(drawing);
    final DxfReadState state = new DxfReadState(drawing);
    // Group 100 with the surface's class name comes first, ahead of the groups 90 and 310 of that
    // subclass.
    surface.setGroup((short)100, AcExtrudedSurface.AUTOCAD_CLASS_NAME, state);
    surface.setGroup((short)90, 1, state);   // class id
    // A bit length of 24 matches the three bytes of group 310.
    surface.setGroup((short)90, 24, state);  // bit length
    surface.setGroup((short)310, new byte[] {1, 2, 3}, state);
    // The data is read back only after finishRead, and the cast requires it to be BinaryClassData
    // at that point.
    surface.finishRead(state);
    assertArrayEquals(new byte[] {1, 2, 3},
                      ((AcSurfaceBase.BinaryClassData)surface.getExtrudedSurface().getData()).getBinaryData());
  }
}
