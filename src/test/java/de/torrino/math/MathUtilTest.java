/*
 * Checks the cubic solver of MathUtil on equations with three and with one real root, a row of
 * Pascal's triangle, normalization of a negative angle, and sign classification including NaN.
 */
package de.torrino.math;

import de.torrino.generics.LongIndexable;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MathUtilTest {
  @Test
  void solveCubic() {
    // (x - 1)(x - 2)(x - 3) = x^3 - 6x^2 + 11x - 6
    final double[] roots = MathUtil.solveCubic(2, -12, 22, -12);
    // The roots come in no fixed order, so they are sorted; the coefficients 2, -12, 22, -12 are
    // twice those of the product, which leaves the roots unchanged.
    Arrays.sort(roots);
    assertArrayEquals(new double[] { 1, 2, 3 }, roots, 1e-9);
    // x^3 + x + 2 = (x + 1)(x^2 - x + 2) has one real root
    assertArrayEquals(new double[] { -1 }, MathUtil.solveCubic(1, 0, 1, 2), 1e-9);
  }

  @Test
  void pascalTriangleAndAngles() {
    // Row 4 is 1 4 6 4 1: five entries, with 6 at index 2.
    final LongIndexable row = MathUtil.pascalTriangleRowLong(4);
    assertEquals(5, row.size());
    assertEquals(6, row.get(2));
    assertEquals(1, row.get(4));
    // -π/2 plus a full turn of 2π gives 1.5π.
    assertEquals(1.5 * Math.PI, MathUtil.getNormalizedAngle(-0.5 * Math.PI), 1e-12);
    assertEquals(XSignum.NaN, XSignum.signOf(Double.NaN));
    assertEquals(Signum.Negative, Signum.signOf(-0.1));
  }
}
