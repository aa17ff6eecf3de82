/*
 * Checks that a dimension style freshly created in a default 2000 drawing gives a linear scale
 * factor of exactly 1.0 through DimensionStyleAccess with its last argument false.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcDimStyleTest {

  @Test
  void newStyleMeasuresLengthsUnscaled() {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000);
    final AcDimStyle style = drawing.createDimensionStyle("Test");
    assertEquals(1.0, new DimensionStyleAccess(style, drawing, false).getLinearScaleFactor());
  }
}
