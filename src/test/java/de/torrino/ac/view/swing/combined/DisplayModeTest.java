/*
 * Opens drawings in a ViewerWindow and measures the pixels of one colour at a time: wireframe must
 * shrink the blue fill, line weights must thicken the yellow line and showing invisibles must
 * reveal the magenta line. Then a generated 5000-line drawing must draw fewer green pixels while
 * the view is dragged, and about as many as before once it is released.
 */
package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DisplayModeTest {

  @Test
  void wireframeLineWeightsAndInvisibleEntitiesAreSwitchedFromTheToolBarAndMovingDrawsLess(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // a blue SOLID, a yellow line of weight 2 mm and an invisible magenta line
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/modes.dxf")) {
      final int filled = ViewerWindow.count(viewer.image(), Color.BLUE);
      viewer.clickTip("displayModeWireframeState");
      viewer.await(Color.BLUE, r -> true);
      final int outline = ViewerWindow.count(viewer.image(), Color.BLUE);
      // Wireframe keeps only the outline, so fewer than a quarter of the filled pixels may remain.
      assertTrue(outline > 0 && outline < filled / 4, outline + " of " + filled);

      // Without line weights the yellow line is a single pixel high.
      assertEquals(1, ViewerWindow.bounds(viewer.image(), Color.YELLOW).height);
      viewer.clickTip("lineWeightOn");
      final Rectangle weighted = viewer.await(Color.YELLOW, r -> r.height > 2);
      assertTrue(weighted.height > 2, weighted::toString);

      assertNull(ViewerWindow.bounds(viewer.image(), Color.MAGENTA));
      viewer.clickTip("showInvisible");
      assertNotNull(viewer.await(Color.MAGENTA, r -> r != null), "invisible line not shown");
    }

    // 5000 green lines: more than twice the 2000 objects drawn in full while the view moves
    final StringBuilder dxf = new StringBuilder("0\nSECTION\n2\nENTITIES\n");
    for (int i = 0; i < 5000; i++) {
      // Lays the lines on a 100 by 50 grid in steps of 10 units, each a 6 by 6 diagonal on layer 0
      // with colour 3; for i = 123 it runs from (230, 10) to (236, 16).
      dxf.append("0\nLINE\n8\n0\n62\n3\n10\n").append(i % 100 * 10).append("\n20\n").append(i / 100 * 10)
          .append("\n11\n").append(i % 100 * 10 + 6).append("\n21\n").append(i / 100 * 10 + 6).append('\n');
    }
    // The file holds only an ENTITIES section, closed with ENDSEC and EOF.
    Files.writeString(dir.resolve("many.dxf"), dxf.append("0\nENDSEC\n0\nEOF\n"));
    try (ViewerWindow viewer = ViewerWindow.open(dir, "many.dxf")) {
      final int full = ViewerWindow.count(viewer.image(), Color.GREEN);
      viewer.mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.mouse(MouseEvent.MOUSE_DRAGGED, 310, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.await(Color.GREEN, r -> true);
      // Counted after the drag but before the release, while the view is still moving.
      final int moving = ViewerWindow.count(viewer.image(), Color.GREEN);
      viewer.mouse(MouseEvent.MOUSE_RELEASED, 310, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.await(Color.GREEN, r -> true);
      assertTrue(moving < full * 3 / 4, "while moving " + moving + " of " + full);
      // After the release the count must come back to within a tenth of the full count.
      assertEquals(full, ViewerWindow.count(viewer.image(), Color.GREEN), 0.1 * full);
    }
  }
}
