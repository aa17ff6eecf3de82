/*
 * Round-trips a 2007 default drawing through a DXF text file. The default table style is set to
 * suppress its title, written with DxfTextFileWriter and loaded again with the packed DXF/DWG
 * loader. The loaded style must still report a suppressed title.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfTextFileWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class AcTableStyleTest {

  @Test
  void aTableStyleWithSuppressedTitleKeepsItThroughA2007Dxf(@TempDir Path dir) throws Exception {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007);
    drawing.getTableStyle(AcTableStyle.DEFAULT_STYLE_NAME).requireDataOld().setSuppressingTitle(true);
    final String file = dir.resolve("style.dxf").toString();
    DxfTextFileWriter.write(drawing, file);

    // Loading from the written file checks what the DXF writer and reader keep, not the drawing
    // still in memory.
    final Drawing read = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file, DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    assertTrue(read.getTableStyle(AcTableStyle.DEFAULT_STYLE_NAME).requireDataOld().isSuppressingTitle());
  }
}
