/*
 * Builds a wide proto line from two bulged lightweight vertices as a closed line. The outermost
 * edge of its wide vertices must lie at radius 2.5 from the origin.
 */
package de.torrino.ac.db;

import de.torrino.geom.Accuracy;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProtoLine2DTest {
    @Test
    void wideHalfCirclePairKeepsItsOuterRadius() {
        // Chord 2 and width 3 make a filled disk of outer radius (3 + 2) / 2.
        final ProtoLine2D line = ProtoLine2D.createProtoLine(Arrays.asList(
                new AcLwPolyline.LwVertex(-1, 0, 3, 3, 1),
                new AcLwPolyline.LwVertex(1, 0, 3, 3, 1)), true, Accuracy.absolute(0.01));
        double outer = 0;
        // Each vertex's distance from the origin plus half its start width gives its outer reach,
        // and the largest of these is the outer radius.
        for (ProtoLine2D.WideVertex v : line.getVertices()) {
            outer = Math.max(outer, Math.hypot(v.getX(), v.getY()) + v.getStartWidth() / 2);
        }
        assertEquals(2.5, outer, 1e-9);
    }
}
