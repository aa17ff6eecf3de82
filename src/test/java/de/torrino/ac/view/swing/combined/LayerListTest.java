/*
 * Checks the Layer tab: its tree lists the drawing's three layers in order, and its actions switch
 * layers off, freeze, thaw, invert and revert them, each step judged by whether that layer's
 * colour is still drawn.
 */
package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class LayerListTest {

  @Test
  void theLayerTabListsTheLayersAndHidesFreezesThawsInvertsAndRevertsThem(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/layers.dxf")) {
      final List<String> names = ViewerWindow.onEdt(() -> {
        // Reads the tree rows shown, on the EDT, each row being the layer node's text.
        final JTree tree = ViewerWindow.find(viewer.panel.layerPanel, JTree.class);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) {
          rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        }
        return rows;
      });
      assertEquals(List.of("0", "BLUE", "GREEN"), names);

      // All layers are selected first, so the actions after it act on all three.
      viewer.click("SelectAllAction");
      viewer.click("ClearFlagAction");
      // Waits until no green pixel is left.
      assertNull(viewer.await(Color.GREEN, r -> r == null), "switched off, still drawn");
      viewer.click("DefaultStateAction");
      assertNotNull(viewer.await(Color.GREEN, r -> r != null), "reverted, not drawn");

      viewer.click("AllFrozenAction");
      assertNull(viewer.await(Color.BLUE, r -> r == null), "frozen, still drawn");
      viewer.click("AllThawedAction");
      assertNotNull(viewer.await(Color.BLUE, r -> r != null), "thawed, not drawn");

      // The blue layer is visible again at this point, so inverting its flag hides it.
      viewer.click("ToggleFlagAction");
      assertNull(viewer.await(Color.BLUE, r -> r == null), "inverted to off, still drawn");
      viewer.click("ThawAction");
      assertNotNull(viewer.await(Color.BLUE, r -> r != null), "made visible, not drawn");
    }
  }
}
