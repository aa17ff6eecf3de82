/*
 * Reads a subcurve body from the single token "nullbs" at version 700, then checks that draw with
 * null arguments returns without throwing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class Spline3dSubcurveTest {

    @Test
    void subcurveWithoutSplineDrawsNothing() throws Exception {
        final Spline3dSubcurve subcurve = new Spline3dSubcurve();
        subcurve.readBody(new BaseSatReader(null, 700, new SatTokenizer("nullbs")));
        assertDoesNotThrow(() -> subcurve.draw(null, null, null, null, NumericTolerance.relative(0.01)));
    }
}
