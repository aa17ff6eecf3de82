/*
 * Loads bzip2-packed DXF drawings through the loader for packed files, after copying a test
 * resource into a temporary directory. The second test first makes the decoder fail on a corrupted
 * file and then loads a valid one from the same directory. That shows a failed decode does not
 * stop later loads from working.
 */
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
import static org.junit.jupiter.api.Assertions.assertThrows;

class BZip2InputStreamTest {

  @Test
  void aDrawingPackedWithBzip2IsRead(@TempDir Path dir) throws Exception {
    final Path packed = dir.resolve("tiny.dxf.bz2");
    try (InputStream in = BZip2InputStreamTest.class.getResourceAsStream("tiny.dxf.bz2")) {
      Files.copy(in, packed);
    }
    // The packed resource holds three model space entities, so the count proves the whole drawing
    // was unpacked and parsed.
    final Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(packed.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    // a LINE, a CIRCLE and a TEXT
    assertEquals(3, drawing.getEntities().getModelSpaceEntities().size());
  }

  @Test
  void aBrokenPackedFileLeavesLaterOnesReadable(@TempDir Path dir) throws Exception {
    // valid magic bytes, then a broken block header: the decoder itself refuses this file
    final Path broken = Files.write(dir.resolve("broken.dxf.bz2"), new byte[]{'B', 'Z', 'h', '9', 0, 0, 0, 0, 0, 0, 0, 0});
    // Exception.class accepts whatever type the decoder or loader throws for the bad block header.
    assertThrows(Exception.class, () -> BasicAcDrawingLoader.PACKED_DXF_DWG.load(broken.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null));
    // Files.copy without options fails if the target already exists. Here the directory holds only
    // broken.dxf.bz2, so the copy into tiny.dxf.bz2 succeeds.
    aDrawingPackedWithBzip2IsRead(dir);
  }
}
