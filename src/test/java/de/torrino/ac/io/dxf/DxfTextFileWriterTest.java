/*
 * Round-trips drawings through the DXF text writer. One test writes a fresh default drawing and
 * reads it back through the packed DXF/DWG loader, then checks the version and the plotting flag
 * of the default layer. The other writes a drawing holding one insert with two columns and
 * searches the written text for the multi-insert subclass marker. Each test writes into its own
 * JUnit temporary directory.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcVersion;
import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcInsert;
import de.torrino.ac.db.AcLayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DxfTextFileWriterTest {

  @Test
  void aNewDrawingWrittenAsDxf2007LoadsAgainWithItsPlottingLayer(@TempDir Path dir) throws Exception {
    final String file = dir.resolve("new.dxf").toString();
    DxfTextFileWriter.write(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007), file);

    final Drawing read = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file, DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    assertEquals(AcVersion.VERSION_ACAD_2007, read.getVersion());
    final AcLayer layer0 = read.getLayer(AcLayer.DEFAUT_LAYER);
    assertNotNull(layer0);
    assertTrue(layer0.isPlotting());
  }

  @Test
  void anArrayInsertIsWrittenAsMInsertBlock(@TempDir Path dir) throws Exception {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007);
    final AcInsert insert = new AcInsert(drawing);
    insert.setBlock(drawing.createBlock("B"));
    // A column count above one is what the test relies on to make the writer emit the multi-insert
    // form checked at the end.
    insert.setCols(2);
    drawing.addEntity(insert);
    final Path file = dir.resolve("minsert.dxf");
    DxfTextFileWriter.write(drawing, file.toString());

    assertTrue(Files.readString(file).contains("AcDbMInsertBlock"));
  }
}
