package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DisplayModeTest {

  @Test
  void wireframeLineWeightsAndInvisibleEntitiesAreSwitchedFromTheToolBar(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // a blue SOLID, a yellow line of weight 2 mm and an invisible magenta line
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/modes.dxf")) {
      final int filled = ViewerWindow.count(viewer.image(), Color.BLUE);
      viewer.clickTip("displayModeWireframeState");
      viewer.await(Color.BLUE, r -> true);
      final int outline = ViewerWindow.count(viewer.image(), Color.BLUE);
      assertTrue(outline > 0 && outline < filled / 4, outline + " of " + filled);

      assertEquals(1, ViewerWindow.bounds(viewer.image(), Color.YELLOW).height);
      viewer.clickTip("lineWeightOn");
      final Rectangle weighted = viewer.await(Color.YELLOW, r -> r.height > 2);
      assertTrue(weighted.height > 2, weighted::toString);

      assertNull(ViewerWindow.bounds(viewer.image(), Color.MAGENTA));
      viewer.clickTip("showInvisible");
      assertNotNull(viewer.await(Color.MAGENTA, r -> r != null), "invisible line not shown");
    }
  }
}
