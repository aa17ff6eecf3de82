/*
 * Shows a RichCanvasWithLayers built from a small DXF in a 1000 by 800 frame and checks its layout
 * and its painting. The canvas, the panel's first component, must be at least 400 pixels each way,
 * and the second component must start at or beyond the canvas's right edge. Painting the canvas
 * into an image must change more than 100 pixels from the background colour. The test is skipped
 * without a display and disposes of the frame in every case.
 */
package de.torrino.ac.view.rich;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class RichCanvasWithLayersTest {

  @Test
  void aDrawingGivenAtConstructionIsPaintedOnACanvasBesideTheLayerList(@TempDir Path dir) throws Exception {
    // A JFrame cannot be created without a display, so the test is skipped rather than failed.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    final Path dxf = dir.resolve("tiny.dxf");
    // The resource name has no leading slash, so it is looked up relative to this class's package.
    try (InputStream in = RichCanvasWithLayersTest.class.getResourceAsStream("tiny.dxf")) {
      Files.copy(in, dxf);
    }
    // the frame of the tool's main
    final JFrame frame = new JFrame();
    try {
      frame.setSize(1000, 800);
      final RichCanvasWithLayers panel = new RichCanvasWithLayers(dxf.toString());
      frame.getContentPane().add(panel);
      frame.setVisible(true);
      // invokeAndWait runs validate on the event thread and waits for it, so the sizes read next
      // are already laid out.
      SwingUtilities.invokeAndWait(frame::validate);
      final RichCanvas canvas = (RichCanvas) panel.getComponent(0);
      assertTrue(canvas.getWidth() >= 400 && canvas.getHeight() >= 400, canvas.getBounds().toString());
      assertTrue(panel.getComponent(1).getX() >= canvas.getWidth(), panel.getComponent(1).getBounds().toString());

      // The canvas is painted into an offscreen image of its own size, not read from the screen.
      final BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
      final Graphics2D graphics = image.createGraphics();
      canvas.paint(graphics);
      graphics.dispose();
      // the drawing's line runs from the lower left corner: its pixels differ from the background
      final int background = image.getRGB(image.getWidth() - 1, image.getHeight() - 1);
      int drawn = 0;
      for (int y = 0; y < image.getHeight(); y++) {
        for (int x = 0; x < image.getWidth(); x++) {
          // Each pixel that differs from the lower-right background pixel counts as drawn.
          if (image.getRGB(x, y) != background) drawn++;
        }
      }
      assertTrue(drawn > 100, "drawn pixels: " + drawn);
    } finally {
      frame.dispose();
    }
  }
}
