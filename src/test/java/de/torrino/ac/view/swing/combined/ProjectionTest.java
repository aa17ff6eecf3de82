package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;

import de.torrino.ac.view.swing.spatial.ReducedViewPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ProjectionTest {

  @Test
  void perspectiveParallelProjectionViewAngleAndAxisKeysShowTheBoxAsTheyShould(@TempDir Path dir) throws Exception {
    // The test opens a real window, so it is skipped where AWT has no display.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // a 40 unit cube: blue bottom square (z 0), green top square (z 40), white vertical edges
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/box.dxf")) {
      final Rectangle bottom = ViewerWindow.bounds(viewer.image(), Color.BLUE);
      final Rectangle top = ViewerWindow.bounds(viewer.image(), Color.GREEN);
      // In perspective the top square, nearer to the eye, is drawn more than 1.2 times as wide as
      // the bottom one.
      assertTrue(top.width > 1.2 * bottom.width, "no perspective: " + top + " over " + bottom);

      // the tab's side views show the box in its colours, and dragging the model-centre handle
      // (drawn over the box) moves the box in the view
      final ReducedViewPanel sideView = ViewerWindow.onEdt(() -> {
        viewer.panel.drawingTabs.setSelectedIndex(viewer.panel.drawingTabs.indexOfComponent(viewer.panel.projectionPanel));
        return ViewerWindow.find(viewer.panel.projectionPanel, ReducedViewPanel.class);
      });
      // The pause lets the newly selected tab lay out its side view; the side view is then painted
      // off-screen.
      Thread.sleep(1000);
      final BufferedImage sideImage = ViewerWindow.onEdt(() -> paint(sideView));
      final Rectangle seen = ViewerWindow.bounds(sideImage, Color.GREEN);
      assertTrue(seen != null && ViewerWindow.bounds(sideImage, Color.BLUE) != null, "box not drawn in the side view");
      // The union of both squares is the box's extent; the model-centre handle is drawn at its
      // centre.
      seen.add(ViewerWindow.bounds(sideImage, Color.BLUE));
      final int x = (int) seen.getCenterX(), y = (int) seen.getCenterY();
      ViewerWindow.onEdt(() -> {
        // Events go straight to the side view, with time 0 and no modifiers, and drag 30 pixels
        // down.
        sideView.dispatchEvent(new MouseEvent(sideView, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        sideView.dispatchEvent(new MouseEvent(sideView, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y + 30, 1, false, MouseEvent.BUTTON1));
        sideView.dispatchEvent(new MouseEvent(sideView, MouseEvent.MOUSE_RELEASED, 0, 0, x, y + 30, 1, false, MouseEvent.BUTTON1));
        return null;
      });
      // The condition compares against the perspective top bounds taken before the drag.
      final Rectangle moved = viewer.await(Color.GREEN, r -> !top.equals(r));
      assertFalse(top.equals(moved), "model not moved: " + moved);

      // the Projection tab's tools: in parallel projection the top square covers the bottom one
      projectionTool(viewer, 1);
      final Rectangle parallel = viewer.await(Color.GREEN, r -> r.width < top.width);
      // No blue pixel left means the top square hides the bottom one completely.
      assertEquals(0, ViewerWindow.count(viewer.image(), Color.BLUE), "bottom square not covered: " + parallel);
      final JSpinner angle = ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.panel.projectionPanel, JSpinner.class));
      // The angle spinner is the first JSpinner found in the projection panel.
      assertFalse(ViewerWindow.onEdt(angle::isEnabled), "view angle editable in parallel projection");

      // back in perspective, a narrower view angle shows the box larger
      projectionTool(viewer, 0);
      // Perspective must be back before the angle changes, or the next await could match the
      // parallel image.
      viewer.await(Color.GREEN, r -> r.width > parallel.width);
      ViewerWindow.onEdt(() -> {
        // Three quarters of the current angle, e.g. 40 becomes 30, so the box is drawn larger.
        angle.setValue(((Number) angle.getValue()).doubleValue() * 0.75);
        return null;
      });
      final Rectangle narrow = viewer.await(Color.BLUE, r -> r.width > 1.2 * bottom.width);
      assertTrue(narrow.width > 1.2 * bottom.width, narrow + " after " + bottom);

      // in parallel projection, X looks along the x axis onto the edge of the bottom square, Home
      // again from the top (onto the top square, which covers the bottom one)
      projectionTool(viewer, 1);
      // Blue vanishing confirms parallel projection again before the axis key is sent.
      viewer.await(Color.BLUE, r -> r == null);
      viewer.key(KeyEvent.VK_X);
      // Seen edge-on, the blue square shrinks to a line at most 2 pixels thick.
      final Rectangle side = viewer.await(Color.BLUE, r -> r != null && (r.height <= 2 || r.width <= 2));
      assertTrue(side != null && (side.height <= 2 || side.width <= 2), "not seen from the side: " + side);
      // dragging with the middle button moves the box along the screen also in this turned view
      final Rectangle edge = viewer.await(Color.GREEN, r -> r != null);
      viewer.mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.mouse(MouseEvent.MOUSE_DRAGGED, 340, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.mouse(MouseEvent.MOUSE_RELEASED, 340, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      final Rectangle panned = viewer.await(Color.GREEN, r -> r != null && r.x > edge.x + 20);
      // The 40 pixel drag from x 300 to 340 must move the edge by 40 pixels, with y unchanged.
      assertEquals(edge.x + 40, panned.x, 2.0, "not moved along the screen: " + panned + " from " + edge);
      assertEquals(edge.y, panned.y, 2.0);
      viewer.key(KeyEvent.VK_HOME);
      final Rectangle again = viewer.await(Color.GREEN, r -> r != null && r.height > 10 && r.width > 10);
      // Seen from the top, the square's bounds are as wide as they are high.
      assertEquals(again.width, again.height, 2.0);
    }
  }

  /**
   * The panel is painted at its current size; a panel of zero width or height makes BufferedImage
   * throw.
   */
  private static BufferedImage paint(ReducedViewPanel panel) {
    final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    final Graphics g = image.getGraphics();
    panel.paint(g);
    g.dispose();
    return image;
  }

  /**
   * The tools are the siblings of the first button in the projection panel: 0 is perspective and 1
   * is parallel.
   */
  private static void projectionTool(ViewerWindow viewer, int index) throws Exception {
    ViewerWindow.onEdt(() -> {
      final AbstractButton first = ViewerWindow.find(viewer.panel.projectionPanel, AbstractButton.class);
      ((AbstractButton) first.getParent().getComponent(index)).doClick();
      return null;
    });
  }
}
