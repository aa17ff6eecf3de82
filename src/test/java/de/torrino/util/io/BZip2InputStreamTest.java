package de.torrino.util.io;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BZip2InputStreamTest {

  @Test
  void aDrawingPackedWithBzip2IsRead(@TempDir Path dir) throws Exception {
    final Path packed = dir.resolve("tiny.dxf.bz2");
    try (InputStream in = BZip2InputStreamTest.class.getResourceAsStream("tiny.dxf.bz2")) {
      Files.copy(in, packed);
    }
    final Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(packed.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    // a LINE, a CIRCLE and a TEXT
    assertEquals(3, drawing.getEntities().getModelSpaceEntities().size());
  }
}
