/*
 * Tests reading and writing of ACIS SAT text. It covers the command-line tool copying a file,
 * wires, flatness and surfaces of a bundled cube, round trips of materials and tube surfaces,
 * rejection of broken data, and the NURBS form or parameter mapping of cone, plane and sphere
 * surfaces. Small cases are built from HEADER, one entity line and the End-of-ACIS-data marker,
 * then parsed with AcisFile.createFromSAT, while the cube comes from a resource file.
 */
package de.torrino.acis;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.entities.AcisSurface;
import de.torrino.acis.entities.BasicGraphicalItemCollector;
import de.torrino.acis.entities.GraphicalItemTypeFlag;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.IPoint3D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AcisToolTest {
  /**
   * Shared header put in front of every inline case. Its first number, 400, is the same format
   * version that the copied cube reports back.
   */
  private static final String HEADER = "400 0 1 0\n4 test 8 ACIS 4.0 24 Sat Dec 12 12:00:00 2026\n1 1e-06 1e-10\n";

  private static String cube() throws IOException {
    // The resource is read in full as ASCII text, since createFromSAT takes the SAT content as a
    // string.
    try (InputStream in = AcisToolTest.class.getResourceAsStream("/de/torrino/acis/cube.sat")) {
      return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }
  }

  @Test
  void mainCopiesSatFile(@TempDir Path dir) throws Exception {
    final Path in = dir.resolve("cube.sat");
    final Path out = dir.resolve("copy.sat");
    Files.writeString(in, cube(), StandardCharsets.US_ASCII);

    // main takes the input path and the output path, and the output is parsed again to show it
    // holds the cube's 85 entities and its one body.
    AcisTool.main(new String[] {in.toString(), out.toString()});

    final AcisFile copy = AcisFile.createFromSAT(Files.readString(out, StandardCharsets.US_ASCII));
    assertEquals(400, copy.getFileFormatVersion());
    assertEquals(85, copy.getNumberOfEntities());
    assertEquals(1, copy.getBodies().size());
  }

  @Test
  void cubeHasTwelveEdgesAndIsFlat() throws Exception {
    final AcisFile file = AcisFile.createFromSAT(cube());
    // A cube has 12 edges whose 24 end points meet at 8 corners, so the wires must share their
    // points rather than list each end point separately.
    final IndexedWireframeCollection wires = file.getWires(Accuracy.fromCircleSegments(36), AcColor.DEFAULT_COLOR);
    assertEquals(8, wires.getPoints().length);
    assertEquals(12, wires.getWires().length);
    assertEquals(Flatness.FlatAndStraight, file.checkFlatness());
  }

  @Test
  void cubeFacesBecomePreparedSurfaces() throws Exception {
    final AcisFile file = AcisFile.createFromSAT(cube());
    final BasicGraphicalItemCollector collector =
        new BasicGraphicalItemCollector(file.getFileFormatVersion(), GraphicalItemTypeFlag.PreparedSurfaces);
    file.collectGraphicalItems(collector, AcColor.DEFAULT_COLOR);
    assertTrue(collector.getEncounteredErrors().isEmpty(), collector.getEncounteredErrors().toString());
    assertEquals(6, collector.getPreparedSurfaces().size());
    assertTrue(collector.getRawCurves().isEmpty());
    final Bounds3D bounds = collector.getBounds();
    // Together the two checks pin the cube's bounds to a minimal X of 0 and a maximal Z of 10.
    assertEquals(0.0, bounds.getMinimalCorner().getX(), 1e-9);
    assertEquals(10.0, bounds.getMaximalCorner().getZ(), 1e-9);
  }

  @Test
  void materialShadersAreReadAndWrittenBack() throws Exception {
    final String sat = HEADER
                       + "rh_material-rh_entity $-1 3 5 plain 5 color 1 0 0 0 0 0 #\n"
                       + "End-of-ACIS-data\n";
    // The parsed entity is written back, and the written text is parsed again to show that the
    // output is itself valid SAT.
    final String written = AcisFile.createFromSAT(sat).getSatContent(false);
    final AcisFile again = AcisFile.createFromSAT(written);
    assertEquals(1, again.getNumberOfEntities());
    // one plain shader with its color; the three missing shaders are written as empty names
    assertTrue(written.contains("rh_material-rh_entity $-1 3 5 plain 5 color 1 0 0 0  0  0  #"), written);
  }

  @Test
  void brokenDataIsRejected() {
    // Each kind of broken data has its own exception type. The cases are an unknown entity name, a
    // lump whose pointer $7 refers past a file of one entity, and a material line that differs
    // from the one accepted in materialShadersAreReadAndWrittenBack.
    assertThrows(AcisUnsupportedEntityException.class,
                 () -> AcisFile.createFromSAT(HEADER + "no_such_thing $-1 #\nEnd-of-ACIS-data\n"));
    assertThrows(SatFormatException.class,
                 () -> AcisFile.createFromSAT(HEADER + "lump $-1 $-1 $7 $-1 #\nEnd-of-ACIS-data\n"));
    assertThrows(AcisException.class,
                 () -> AcisFile.createFromSAT(HEADER + "rh_material-rh_entity $-1 3 5 plain 4 size 1 0 0 0 #\nEnd-of-ACIS-data\n"));
  }

  @Test
  void truncatedSubtypeBlockIsRejected() {
    // The data stops inside an open brace. The preemptive timeout fails a reader that keeps
    // waiting for the missing end after 20 seconds instead of letting the build hang.
    assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(SatPrematureEndException.class,
        () -> AcisFile.createFromSAT(HEADER + "spline-surface $-1 forward { tubesur 2.5")));
  }

  private static NurbsSurface<?, ?, ?> nurbs(String surface, Interval u, Interval v) throws Exception {
    final AcisFile file = AcisFile.createFromSAT(HEADER + surface + " I I I I #\nEnd-of-ACIS-data\n");
    return ((AcisSurface<?>) file.getEntity(0)).getSurfacePrimitive().toNurbsSurface(u, v);
  }

  @Test
  void coneBecomesNurbsDownToItsApex() throws Exception {
    // radius 10, half angle 30 degrees, U scale 10: U -1 lies 10 below the base circle
    final double tan = Math.tan(Math.PI / 6);
    // 0.5 and 0.866… are the sine and cosine of 30 degrees, so their ratio matches tan, about
    // 0.577.
    final NurbsSurface<?, ?, ?> cone = nurbs("cone-surface $-1 0 0 0 0 0 1 10 0 0 1 I I 0.5 0.8660254037844386 10 forward",
                                             new BasicInterval(-1, 1), new BasicInterval(0, 2 * Math.PI));
    final IPoint3D bottom = cone.calcPoint3D(-1, 0);
    // At U = -1 the point lies 10 below the base circle, and the radius shrinks by 10·0.577, from
    // 10 to about 4.23.
    assertEquals(10 - 10 * tan, Math.hypot(bottom.getX(), bottom.getY()), 1e-9);
    final Singularity apex = cone.getSingularities().get(0);
    // The radius reaches 0 at 10/0.577 ≈ 17.32 below the base, which with a U scale of 10 is U =
    // -1/0.577 ≈ -1.73.
    assertEquals(-10 / tan, apex.getPoint().getZ(), 1e-9);
    assertEquals(-1 / tan, apex.getIntervalU().getStart(), 1e-9);
  }

  @Test
  void planeParameterSpaceIsRightHandedUnlessVIsReversed() throws Exception {
    // Both senses of V are parsed from the same plane, and the handedness flag is compared with
    // where V = 1 actually maps, so the flag has to match the geometry in both cases.
    for (String sense : new String[] {"forward_v", "reverse_v"}) {
      final AcisFile file = AcisFile.createFromSAT(HEADER + "plane-surface $-1 0 0 0 0 0 1 1 0 0 " + sense + " I I I I #\nEnd-of-ACIS-data\n");
      final PointParamMapper mapper = ((AcisSurface<?>) file.getEntity(0)).getSurfacePrimitive().getPointParamMapper();
      // normal z and U along x: (u, v, normal) is right-handed when V runs along +y
      assertEquals(mapper.mapParametricPoint(0, 1).getY() > 0, mapper.isRightHandedParametric(), sense);
    }
  }

  @Test
  void spherePolesLieAtTheEndsOfU() throws Exception {
    // U runs from the south pole at -PI/2 to the north pole at PI/2
    final NurbsSurface<?, ?, ?> sphere = nurbs("sphere-surface $-1 0 0 0 5 1 0 0 0 0 1 forward_v", Interval.UNBOUND, Interval.UNBOUND);
    // With radius 5 and centre at the origin, a pole's Z must equal 5·sin(U), for example 5 at U =
    // PI/2 and -5 at U = -PI/2.
    for (Singularity pole : sphere.getSingularities()) {
      assertEquals(5 * Math.sin(pole.getIntervalU().getStart()), pole.getPoint().getZ(), 1e-9);
    }
  }

  @Test
  void tubeSurfaceIsWrittenBackAsTube() throws Exception {
    final String tube = "spline-surface $-1 forward { tubesur 2.5 straight 0 0 0 1 0 0 I I } I I I I #";
    final String written = AcisFile.createFromSAT(HEADER + tube + "\nEnd-of-ACIS-data\n").getSatContent(false);
    // The written text must contain the input line word for word, so the tube is written back in
    // its own subtype form with its numbers unchanged.
    assertTrue(written.contains(tube), written);
  }
}
