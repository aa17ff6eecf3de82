/*
 * Loads a hand-built DXF text with two dictionaries, one reachable from the root dictionary and
 * one not. It checks the root path that the record in each of them reports.
 */
package de.torrino.ac.db;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AcObjectTest {

  @Test
  void anObjectInADictionaryOutsideTheRootHasNoRootPath(@TempDir Path dir) throws Exception {
    // the root dictionary C holds the dictionary 1D0 with the record 1D1; the dictionary 1D2
    // belongs to no one and holds the record 1D3
    final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1018", "0", "ENDSEC",
        "0", "SECTION", "2", "OBJECTS", "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "BOUND", "350", "1D0",
        "0", "DICTIONARY", "5", "1D0", "330", "C", "100", "AcDbDictionary", "3", "X", "350", "1D1",
        "0", "XRECORD", "5", "1D1", "330", "1D0", "100", "AcDbXrecord", "1", "bound",
        "0", "DICTIONARY", "5", "1D2", "330", "0", "100", "AcDbDictionary", "3", "X", "350", "1D3",
        "0", "XRECORD", "5", "1D3", "330", "1D2", "100", "AcDbXrecord", "1", "dangling",
        "0", "ENDSEC", "0", "EOF", "");
    final Path file = dir.resolve("dangling.dxf");
    Files.write(file, dxf.getBytes(StandardCharsets.US_ASCII));

    // The first entry of the root path for 1D1 carries the root dictionary in its first field,
    // because 1D1 is reached from C through 1D0.
    final Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    assertEquals(drawing.getObjects().getRootDictionary(),
                 drawing.getHandle(0x1D1).getObjectAs(AcXRecord.class).getRootPath().iterator().next().first);
    // Dictionary 1D2 names handle 0 as its owner, so no chain leads from 1D3 up to the root, and
    // the path is null rather than empty.
    assertNull(drawing.getHandle(0x1D3).getObjectAs(AcXRecord.class).getRootPath());
  }
}
