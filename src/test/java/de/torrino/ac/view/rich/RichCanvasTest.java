/*
 * Renders a DWG from the test resources to a PNG with RichCanvas.saveAsImage, at size 300 on a
 * white background, and reads the image back. The longer side must be 300 pixels, and at least one
 * pixel must differ from white.
 */
package de.torrino.ac.view.rich;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RichCanvasTest {

  @Test
  void aDrawingIsRenderedIntoAnImageOfTheGivenSize(@TempDir Path dir) throws Exception {
    final Path dwg = dir.resolve("testDWG2000.dwg");
    try (InputStream in = RichCanvasTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
      Files.copy(in, dwg);
    }
    final Path png = dir.resolve("out.png");
    // The size 300 is checked below as the larger of the image's width and height.
    RichCanvas.saveAsImage(dwg.toString(), 300, Color.WHITE, png.toString());
    final BufferedImage image = ImageIO.read(png.toFile());
    assertEquals(300, Math.max(image.getWidth(), image.getHeight()));
    boolean drawn = false;
    for (int y = 0; y < image.getHeight() && !drawn; y++) {
      for (int x = 0; x < image.getWidth() && !drawn; x++) {
        // Only the RGB bits are compared, so alpha does not count, and both loops stop at the
        // first non-white pixel.
        drawn = (image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
      }
    }
    assertTrue(drawn, "nothing drawn");
  }
}
