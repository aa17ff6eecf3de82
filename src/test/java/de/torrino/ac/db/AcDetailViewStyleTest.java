/*
 * Writes a 2007 drawing holding one detail view style to a DXF file and reads it back with the
 * packed DXF/DWG loader. It then checks that the detail boundary's connection line and model edge
 * line keep their line types and named colors.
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

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcDetailViewStyleTest {

  @Test
  void connectionAndModelEdgeLinesKeepTheirLineTypesAndColorNamesThroughA2007Dxf(@TempDir Path dir) throws Exception {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2007);
    final AcDetailViewStyle style = new AcDetailViewStyle(drawing, "Detail");
    final AcDetailViewStyle.DetailBoundary boundary = style.getDetailBoundary();
    // The two lines get different line types and different color names, so any swap of connection
    // and model edge values on write or read shows up in the joined string checked below.
    boundary.setConnectionLineType(drawing.getByLayerLineType());
    boundary.setConnectionLineColor(AcColor.getNamedColor("BOOK$CONNECTION", 0x112233));
    boundary.setModelEdgeLineType(drawing.requireContinuousLineType());
    boundary.setModelEdgeLineColor(AcColor.getNamedColor("BOOK$EDGE", 0x445566));
    // The style reaches the written file only through the drawing's detail view style collection,
    // and it is found again there by its name, Detail.
    drawing.getObjects().getDetailViewStyles().add(style);
    final String file = dir.resolve("detail.dxf").toString();
    DxfTextFileWriter.write(drawing, file);

    final Drawing read = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file, DefaultAcSettings.DEFAULT_SETTINGS, null, null);
    final AcDetailViewStyle.DetailBoundary readBoundary = read.getObjects().getDetailViewStyles().get("Detail").getDetailBoundary();
    // All four values are joined into one string, so a failure shows every value that was read,
    // not only the first mismatch.
    assertEquals("ByLayer/BOOK$CONNECTION Continuous/BOOK$EDGE",
                 readBoundary.getConnectionLineType().getName() + "/" + readBoundary.getConnectionLineColor().getColorName() + " "
                 + readBoundary.getModelEdgeLineType().getName() + "/" + readBoundary.getModelEdgeLineColor().getColorName());
  }
}
