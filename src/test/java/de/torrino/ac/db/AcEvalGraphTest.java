/*
 * Loads a small hand-built DXF text holding a root dictionary and one evaluation graph object. It
 * checks that reading the graph's node data does not lose the value of group 97, which comes right
 * after the node ID in group 96.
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

class AcEvalGraphTest {

  @Test
  void group97IsKeptWhenNodesAreRead(@TempDir Path dir) throws Exception {
    // a graph of 2004 with one node of ID 5, group 96 5 and group 97 7
    final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1018", "0", "ENDSEC",
        "0", "SECTION", "2", "OBJECTS", "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "G", "350", "1D1",
        "0", "ACAD_EVALUATION_GRAPH", "5", "1D1", "330", "C", "100", "AcDbEvalGraph", "96", "5", "97", "7",
        "91", "0", "93", "32", "95", "5", "360", "0", "92", "-1", "92", "-1", "92", "-1", "92", "-1",
        "0", "ENDSEC", "0", "EOF", "");
    final Path file = dir.resolve("graph.dxf");
    // Every value in the text is plain ASCII, and the trailing empty string in the join ends the
    // file with a newline after EOF.
    Files.write(file, dxf.getBytes(StandardCharsets.US_ASCII));

    final Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    // 1D1 is the handle that group 5 gives the graph in the text, so the object is fetched
    // directly by handle.
    final AcEvalGraph graph = drawing.getHandle(0x1D1).getObjectAs(AcEvalGraph.class);
    assertEquals(5, graph.getNodeByIndex(0).getID());
    assertEquals(7, graph.getGrp97());
  }
}
