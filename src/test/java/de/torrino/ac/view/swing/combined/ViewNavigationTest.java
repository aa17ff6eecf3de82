/*
 * Checks view navigation on the layers drawing by the bounds of its green line: wheel zoom, fit to
 * size, middle-button panning, clockwise rotation and the history's back and forward steps. Each
 * step starts from the view the one before it left, so their order matters.
 */
package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ViewNavigationTest {

  @Test
  void wheelZoomsFitRestoresMiddleButtonPansRotationTurnsAndTheHistoryGoesBackAndForth(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/layers.dxf")) {
      // the green line runs across the whole drawing, wider than high
      final Rectangle start = ViewerWindow.bounds(viewer.image(), Color.GREEN);
      assertTrue(start.width > start.height, start::toString);

      // the redraws while the wheel turns are reduced
      final AtomicBoolean reduced = new AtomicBoolean();
      ViewerWindow.onEdt(() -> {
        // The renderer reports whether it draws reduced, and the last reported value is kept.
        viewer.panel.getSpatialDisplay().getRenderer().addChangeListener(reduced::set);
        return null;
      });
      // Three wheel steps at the line's centre; the negative count must zoom in.
      viewer.wheel(start.x + start.width / 2, start.y + start.height / 2, -3);
      final Rectangle zoomed = viewer.await(Color.GREEN, r -> r.width > start.width + 20);
      assertTrue(zoomed.width > start.width + 20, "no zoom: " + zoomed);
      // the wheel zoom goes into the history once the wheel has rested for a while: the view is
      // then drawn in full again
      for (long end = System.currentTimeMillis() + 30000; reduced.get() && System.currentTimeMillis() < end; ) {
        Thread.sleep(100);
      }

      viewer.click("FitToSizeAction");
      final int width = viewer.image().getWidth();
      final int height = viewer.image().getHeight();
      final Rectangle fitted = viewer.await(Color.GREEN, r -> r.width < zoomed.width);
      // Fitting must fill at least 90 percent of the canvas width or height.
      assertTrue(fitted.width > 0.9 * width || fitted.height > 0.9 * height, fitted + " in " + width + "x" + height);

      viewer.mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      // Two drag steps of 30 pixels each move the view 60 pixels to the right in all.
      viewer.mouse(MouseEvent.MOUSE_DRAGGED, 330, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      viewer.mouse(MouseEvent.MOUSE_DRAGGED, 360, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      // the drawing follows the mouse while it is dragged
      final Rectangle dragged = viewer.await(Color.GREEN, r -> r.x > fitted.x + 50);
      viewer.mouse(MouseEvent.MOUSE_RELEASED, 360, 300, InputEvent.BUTTON2_MASK, MouseEvent.BUTTON2);
      final Rectangle panned = viewer.await(Color.GREEN, r -> r.x > fitted.x + 50);
      // Releasing must not move the view beyond where the drag left it.
      assertEquals(dragged, panned);
      assertEquals(fitted.x + 60, panned.x, 2.0);
      // A horizontal drag leaves the vertical position unchanged.
      assertEquals(fitted.y, panned.y, 2.0);

      viewer.click("RotateCwAction");
      // Turning makes the wide line taller than wide.
      final Rectangle turned = viewer.await(Color.GREEN, r -> r.height > r.width);
      assertTrue(turned.height > turned.width, "not turned: " + turned);

      viewer.click("BackwardAction");
      final Rectangle back = viewer.await(Color.GREEN, r -> r.width > r.height);
      // Back must restore exactly the panned view from before the rotation.
      assertEquals(panned, back);

      viewer.click("ViewForwardAction");
      final Rectangle forward = viewer.await(Color.GREEN, r -> r.height > r.width);
      // Forward must bring back exactly the turned view.
      assertEquals(turned, forward);
    }
  }
}
