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
    text.translate(10, 0, 0);
    assertEquals(new ImmutablePoint3D(11, 2, 0), new ImmutablePoint3D(text.getInsertionPoint()));
  }
}
