/*
 * Checks that moving a text moves its insertion point, and that a fixed-pitch TrueType descriptor
 * written into a text style reads back with its flags.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.trafo.ImmutablePoint3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcTextTest {

  @Test
  void translateShiftsTheInsertionPoint() throws Exception {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007);
    final AcText text = new AcText(drawing.getDefaultTextStyle(), "moved", 1, 2);
    // The text starts at (1, 2, 0), so a move by (10, 0, 0) must land it at (11, 2, 0).
    text.translate(10, 0, 0);
    assertEquals(new ImmutablePoint3D(11, 2, 0), new ImmutablePoint3D(text.getInsertionPoint()));
  }

  @Test
  void aMonospaceTrueTypeStyleReadsBackNeitherBoldNorItalic() {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007);
    final AcTextStyle style = drawing.getDefaultTextStyle();
    new TrueTypeFontDescriptor("Courier New", false, false, true, TrueTypeFontDescriptor.PitchType.Fixed,
                               TrueTypeFontDescriptor.FontFamilyType.Modern, 0).setToStyle(style);
    final TrueTypeFontDescriptor read = TrueTypeFontDescriptor.fromStyle(style);
    // The descriptor is built with bold and italic both false, so the extended name must carry b0
    // and i0, and the monospace flag must survive the trip through the style.
    assertEquals("Courier New|b0|i0|c0 true", read.getExtendedFontName() + " " + read.isMonospace());
  }
}
