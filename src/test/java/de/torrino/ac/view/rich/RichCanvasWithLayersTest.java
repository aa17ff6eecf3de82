package de.torrino.ac.view.rich;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class RichCanvasWithLayersTest {

  @Test
  void aDrawingGivenAtConstructionIsShownOnTheCanvas(@TempDir Path dir) throws Exception {
    final Path dwg = dir.resolve("testDWG2000.dwg");
    try (InputStream in = RichCanvasWithLayersTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
      Files.copy(in, dwg);
    }
    final RichCanvasWithLayers panel = new RichCanvasWithLayers(dwg.toString());
    final RichCanvas canvas = (RichCanvas) panel.getComponent(0);
    assertNotNull(canvas.getShape());
  }
}
