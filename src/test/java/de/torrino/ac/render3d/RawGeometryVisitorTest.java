/*
 * Two tests of RawGeometryVisitor. First, main is run on a DWG copied from the test resources with
 * standard output captured, and its report must contain a positive line segment count. Second, a
 * drawing with one insert of a block holding a point and a solid is converted with
 * Render3DCreator. A visitor subclass then gathers every point and every triangle corner to check
 * that the insert's offset moved them.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcInsert;
import de.torrino.ac.db.AcPoint;
import de.torrino.ac.db.AcSolid;
import de.torrino.generics.Indexable;
import de.torrino.geom.param.LineSegment3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint2D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RawGeometryVisitorTest {

  @Test
  void mainPrintsTheGeometryOfADrawing(@TempDir Path dir) throws Exception {
    final Path dwg = dir.resolve("testDWG2000.dwg");
    try (InputStream in = RawGeometryVisitorTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
      // main takes a file path, so the resource stream is copied to a real file first.
      Files.copy(in, dwg);
    }
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final PrintStream saved = System.out;
    // The same UTF-8 charset is used here and when the buffer is decoded below.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      RawGeometryVisitor.main(new String[] { dwg.toString() });
    } finally {
      System.setOut(saved);
    }
    final String out = buffer.toString("UTF-8");
    // \s+ lets any whitespace, line breaks included, separate the label from the count.
    final Matcher m = Pattern.compile("Line Segments:\\s+(\\d+)").matcher(out);
    assertTrue(m.find(), out);
    assertTrue(Integer.parseInt(m.group(1)) > 0, out);
  }

  @Test
  void entitiesOfAnInsertedBlockArePlacedByTheInsert() {
    final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000);
    final AcBlock block = drawing.createBlock("B");
    block.addEntity(new AcPoint(drawing, 1, 2, 0));
    final AcSolid solid = new AcSolid(drawing);
    solid.setCorners(new ImmutablePoint2D(0, 0), new ImmutablePoint2D(1, 0), new ImmutablePoint2D(0, 1), new ImmutablePoint2D(1, 1));
    block.addEntity(solid);
    final AcInsert insert = new AcInsert(drawing);
    insert.setBlock(block);
    // The block's geometry lies between x 0 and 1, and the insert shifts it by 10 along x.
    insert.setInsertPoint(10, 0, 0);
    drawing.addEntity(insert);
    final Render3DCreator creator = new Render3DCreator();
    creator.convert(drawing);

    final List<IPoint3D> points = new ArrayList<>();
    RenderNodeVisitor.visitAll(creator.getNodes(), new RawGeometryVisitor() {
      @Override
      protected void visitPoints(Indexable<IPoint3D> p) {
        p.forEach(points::add);
      }

      @Override
      protected void visitLineSegments(Indexable<LineSegment3D> segments) {
      }

      @Override
      protected void visitTriangles(Indexable<Triangle> triangles) {
        triangles.forEach(t -> { points.add(t.getP1()); points.add(t.getP2()); points.add(t.getP3()); });
      }
    });
    // 7 is the one point plus three corners each for two triangles, which is how the four-cornered
    // solid is expected to come out.
    assertEquals(7, points.size(), points.toString());
    // The smallest x in the block is 0, so after the shift every collected x must be at least 10.
    points.forEach(p -> assertTrue(p.getX() >= 10, points.toString()));
  }
}
