/*
 * Reads ACIS SAT text from test resources and builds an edge table from it with a 1 % relative
 * tolerance. A 10-unit cube is checked in two format versions and again after writing it back.
 * Further cases cover a body given an appended transform and inputs the loader must refuse.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The ACIS text reader of 3DSOLID, REGION and BODY entities.
 */
class SatLoaderTest {

    private static String read(String resource) throws IOException {
        try (InputStream in = SatLoaderTest.class.getResourceAsStream(resource)) {
            // The resources are read whole and decoded as ASCII.
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private static void assertCube(SatLoader sat, String what) {
        final Triangulation edges = sat.buildTable(NumericTolerance.relative(0.01));
        final BoundingBox box = new BoundingBoxImpl();
        // writeTo returns the number of edges written, 12 for a cube, and widens box to cover
        // them.
        assertEquals(12, edges.writeTo(box, Transform3D.IDENTITY), what);
        assertEquals(8, edges.getPoints().length, what);
        assertEquals(new Point3(0, 0, 0), box.getMin(), what);
        assertEquals(new Point3(10, 10, 10), box.getMax(), what);
    }

    @Test
    void cubeReadsInVersions400And700AndWritesBack() throws Exception {
        // 7.0 records carry a history number and a pattern reference after the attribute, edges
        // their parameters and a convexity label
        for (String resource : new String[] { "/de/torrino/acis/cube.sat", "/unnamed/cube700.sat" }) {
            final SatLoader sat = SatLoader.fromString(read(resource));
            assertCube(sat, resource);
            final String written = sat.toSatString(false);
            assertCube(SatLoader.fromString(written), resource + " written");
            // Writing the reread text again must reproduce it exactly, so the written form is
            // stable.
            assertEquals(written, SatLoader.fromString(written).toSatString(false), resource);
        }
    }

    @Test
    void scaledRotationScalesTheWholeBody() throws Exception {
        // the cube turned a quarter about z and scaled by 2 spans 20 units on every axis
        final String cube = read("/de/torrino/acis/cube.sat").replace("body $-1 $1 $-1 $-1 #", "body $-1 $1 $-1 $85 #")
                .replace("End-of-ACIS-data", "transform $-1 0 1 0 -1 0 0 0 0 1 0 0 0 2 rotate no_reflect no_shear #\nEnd-of-ACIS-data");
        final BoundingBox box = new BoundingBoxImpl();
        SatLoader.fromString(cube).buildTable(NumericTolerance.relative(0.01)).writeTo(box, Transform3D.IDENTITY);
        // A 10-unit cube scaled by 2 spans 20 units, and a quarter turn about z swaps the x and y
        // extents, so both stay 20.
        assertEquals(20, box.getMax().getX() - box.getMin().getX(), 1e-9);
        assertEquals(20, box.getMax().getY() - box.getMin().getY(), 1e-9);
    }

    @Test
    void brokenDataIsRejected() {
        final String header = "400 0 1 0\n4 test 8 ACIS 4.0 24 Sat Dec 12 12:00:00 2026\n1 1e-06 1e-10\n";
        // A complete record list that the loader still refuses must end in a SatException.
        assertThrows(SatException.class, () -> SatLoader.fromString(header + "lump $-1 $-1 $7 $-1 #\nEnd-of-ACIS-data\n"));
        // A record cut off before its '#' terminator ends the input early and gives
        // PrematureEndException.
        assertThrows(PrematureEndException.class, () -> SatLoader.fromString(header + "body $-1 $-1"));
        // Text without the numeric header must be refused.
        assertThrows(SatException.class, () -> SatLoader.fromString("four hundred"));
    }
}
