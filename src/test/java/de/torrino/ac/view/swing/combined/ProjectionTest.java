package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ProjectionTest {

  @Test
  void perspectiveParallelProjectionViewAngleAndAxisKeysShowTheBoxAsTheyShould(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // a 40 unit cube: blue bottom square (z 0), green top square (z 40), white vertical edges
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/box.dxf")) {
      final Rectangle bottom = ViewerWindow.bounds(viewer.image(), Color.BLUE);
      final Rectangle top = ViewerWindow.bounds(viewer.image(), Color.GREEN);
      assertTrue(top.width > 1.2 * bottom.width, "no perspective: " + top + " over " + bottom);

      // the Projection tab's tools: in parallel projection the top square covers the bottom one
      projectionTool(viewer, 1);
      final Rectangle parallel = viewer.await(Color.GREEN, r -> r.width < top.width);
      assertEquals(0, ViewerWindow.count(viewer.image(), Color.BLUE), "bottom square not covered: " + parallel);
      final JSpinner angle = ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.panel.projectionPanel, JSpinner.class));
      assertFalse(ViewerWindow.onEdt(angle::isEnabled), "view angle editable in parallel projection");

      // back in perspective, a narrower view angle shows the box larger
      projectionTool(viewer, 0);
      viewer.await(Color.GREEN, r -> r.width > parallel.width);
      ViewerWindow.onEdt(() -> {
        angle.setValue(((Number) angle.getValue()).doubleValue() * 0.75);
        return null;
      });
      final Rectangle narrow = viewer.await(Color.BLUE, r -> r.width > 1.2 * bottom.width);
      assertTrue(narrow.width > 1.2 * bottom.width, narrow + " after " + bottom);

      // in parallel projection, X looks along the x axis onto the edge of the bottom square, Home
      // again from the top (onto the top square, which covers the bottom one)
      projectionTool(viewer, 1);
      viewer.await(Color.BLUE, r -> r == null);
      viewer.key(KeyEvent.VK_X);
      final Rectangle side = viewer.await(Color.BLUE, r -> r != null && (r.height <= 2 || r.width <= 2));
      assertTrue(side != null && (side.height <= 2 || side.width <= 2), "not seen from the side: " + side);
      viewer.key(KeyEvent.VK_HOME);
      final Rectangle again = viewer.await(Color.GREEN, r -> r != null && r.height > 10 && r.width > 10);
      assertEquals(again.width, again.height, 2.0);
    }
  }

  private static void projectionTool(ViewerWindow viewer, int index) throws Exception {
    ViewerWindow.onEdt(() -> {
      final AbstractButton first = ViewerWindow.find(viewer.panel.projectionPanel, AbstractButton.class);
      ((AbstractButton) first.getParent().getComponent(index)).doClick();
      return null;
    });
  }
}
