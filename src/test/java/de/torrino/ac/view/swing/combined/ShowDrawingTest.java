package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.LogPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ShowDrawingTest {

  @Test
  void aLoadedDrawingIsDrawnInTheColoursOfItsLayersAndTheLoadMessagesStay(@TempDir Path dir) throws Exception {
    // The test opens a real window, so it is skipped where AWT has no display.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // With false, the window has its packed first-start size, so the fit is checked at that size.
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/layers.dxf", false)) {
      final BufferedImage image = viewer.image();
      // layer BLUE holds the circle, GREEN a line, 0 (white) a line and a text
      assertNotNull(ViewerWindow.bounds(image, Color.BLUE), "circle not drawn");
      assertNotNull(ViewerWindow.bounds(image, Color.GREEN), "line not drawn");
      assertNotNull(ViewerWindow.bounds(image, Color.WHITE), "line and text not drawn");
      // the first view fits the drawing: the green line from corner to corner ends inside the canvas
      final Rectangle line = viewer.await(Color.GREEN, Objects::nonNull);
      // The line must not touch either side of the canvas: it may neither start at x 0 nor end at
      // the last column.
      assertTrue(line.x > 0 && line.x + line.width < image.getWidth(), line + " in a canvas " + image.getWidth() + " wide");
      final String log = ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.panel.bottomTabs, LogPane.class).getText());
      // The log pane still has the loading messages after the drawing is shown.
      assertTrue(log.contains("Reading ENTITIES"), log);
    }
  }
}
