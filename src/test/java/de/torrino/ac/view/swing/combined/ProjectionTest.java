package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ProjectionTest {

  @Test
  void theProjectionTabSetsTheViewAngleAndParallelProjectionAndTheAxisKeysTurnTheView(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/layers.dxf")) {
      final Rectangle start = ViewerWindow.bounds(viewer.image(), Color.BLUE);

      // a narrower perspective angle shows the drawing (the circle in its middle) larger
      final JSpinner angle = ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.panel.projectionPanel, JSpinner.class));
      ViewerWindow.onEdt(() -> {
        angle.setValue(((Number) angle.getValue()).doubleValue() / 2);
        return null;
      });
      final Rectangle narrow = viewer.await(Color.BLUE, r -> r.width > 1.5 * start.width);
      assertTrue(narrow.width > 1.5 * start.width, narrow + " after " + start);

      // the tab's second tool is the parallel projection; the perspective angle does not apply then
      ViewerWindow.onEdt(() -> {
        final Component perspective = ViewerWindow.find(viewer.panel.projectionPanel, AbstractButton.class);
        ((AbstractButton) perspective.getParent().getComponent(1)).doClick();
        return null;
      });
      assertFalse(viewer.controller().isLocked(), "still perspective");
      assertFalse(ViewerWindow.onEdt(angle::isEnabled), "angle still editable");
      assertNotNull(viewer.await(Color.GREEN, r -> r != null));

      // X looks along the x axis onto the edge of the flat drawing, Home back from the top
      viewer.key(KeyEvent.VK_X);
      final Rectangle side = viewer.await(Color.GREEN, r -> r == null || r.height <= 2 || r.width <= 2);
      assertTrue(side == null || side.height <= 2 || side.width <= 2, "not seen from the side: " + side);
      viewer.key(KeyEvent.VK_HOME);
      final Rectangle top = viewer.await(Color.GREEN, r -> r != null && r.width > r.height);
      assertTrue(top != null && top.width > top.height, "not seen from the top: " + top);
    }
  }
}
