package de.torrino.ac.fonts;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import org.junit.jupiter.api.Test;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class AcFontFinderTest {

  @Test
  void theShippedDefaultFontGivesStrokesWhereNoFontFileIsFound() {
    // no drawing font can be found: the standard font comes from the shipped txt.dvft
    final AcFont font = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000).getFont("txt.shx");
    // Even without a font file a font comes back.
    assertNotNull(font);
    // The glyph is scaled so that H spans the requested height 2.0 and sits on the baseline at y =
    // 0.
    final Rectangle2D h = font.getChar('H', 2.0).getShape(false).getBounds2D();
    assertEquals(2.0, h.getHeight(), 1e-3);
    assertEquals(0.0, h.getMinY(), 1e-3);

    // the shipped H heights of TrueType fonts are read
    assertEquals(1.0, TrueTypeFont.getExpectedHHeight(new Font("DejaVu Sans", Font.PLAIN, 12), -1), 0.0);
  }
}
