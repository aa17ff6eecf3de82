/*
 * Tests the candidate file names for a backslash-separated reference, the active viewport's aspect
 * ratio for a drawing with no height, and the model space set after a line moves to paper space.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcLine;
import de.torrino.trafo.Point2D;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DrawingTest {

  @Test
  void possibleNamesKeepTheFoldersOfAReference() {
    final List<String> names = new ArrayList<>();
    Drawing.getPossibleNames("a\\b\\c", ".dwg", "/", false).forEach(names::add);
    // The names run from the bare file to the full folder path, joined with the given separator.
    assertEquals(Arrays.asList("c.dwg", "b/c.dwg", "a/b/c.dwg"), names);
  }

  @Test
  void activeViewportOfAFlatDrawingKeepsAFiniteAspectRatio() {
    // The only line spans 10 units in x and none in y, so the drawing has no height.
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000);
    drawing.getEntities().addEntity(new AcLine(drawing, new Point2D(0, 0), new Point2D(10, 0)));
    drawing.fixActiveViewport();
    final double ratio = drawing.getViewport("*Active").getAspectRatio();
    assertTrue(Double.isFinite(ratio), "aspect ratio " + ratio);
  }

  @Test
  void lineMovedToPaperSpaceLeavesTheModelSpaceSet() {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000);
    final AcLine line = new AcLine(drawing, new Point2D(0, 0), new Point2D(10, 10));
    drawing.getEntities().addEntity(line);
    // The size is taken after adding the line, so setTile(true) must remove exactly that one
    // entry.
    final int modelSize = drawing.getEntities().getModelSpaceEntitySet().size();
    line.setTile(true);
    assertEquals(modelSize - 1, drawing.getEntities().getModelSpaceEntitySet().size());
  }
}
