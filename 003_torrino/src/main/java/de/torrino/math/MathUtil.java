package de.torrino.math;

import de.torrino.annotation.NotNull;
import de.torrino.generics.LongIndexable;
import de.torrino.geom.Angle;

/**
 * Mathematical helper functions.
 */
public final class MathUtil {
  /** A full circle in radians (2 pi). */
  public static final double FULL_CIRCLE_RADIANS = 2 * Math.PI;

  /**
   * Only static helpers, so no instances.
   */
  private MathUtil() {
  }

  /**
   * Is a value a usable number?
   * @param value value to check
   * @return {@code false} if value is NaN or infinite, {@code true} otherwise
   */
  public static boolean isSane(double value) {
    // Example: false for 1.0 / 0, true for Double.MAX_VALUE.
    return !Double.isNaN(value) && !Double.isInfinite(value);
  }

  /**
   * @param value value
   * @return {@code value * value}
   */
  public static double square(double value) {
    return value * value;
  }

  /**
   * Map an angle into the range [0, 2 pi[.
   * @param radians angle in radians
   * @return normalized angle in radians
   */
  public static double getNormalizedAngle(double radians) {
    // Java's % keeps the sign of the dividend. For example, -1 % 2 pi is -1, which is then shifted
    // to about 5.283.
    double result = radians % FULL_CIRCLE_RADIANS;
    if (result < 0) {
      result += FULL_CIRCLE_RADIANS;
    }
    return result;
  }

  /**
   * Map an angle into the range [0, full circle[.
   * @param angle angle
   * @return normalized angle, in the unit of the given angle
   */
  @NotNull
  public static Angle getNormalizedAngle(@NotNull Angle angle) {
    return angle.normalized();
  }

  /**
   * Clamp a value into an interval.
   * @param value value
   * @param min   lower border of the interval
   * @param max   upper border of the interval
   * @return {@code min} if value is below, {@code max} if value is above the interval, otherwise value
   */
  public static double mapToInterval(double value, double min, double max) {
    // NaN fails both comparisons and is returned unchanged.
    return value < min ? min : (value > max ? max : value);
  }

  /**
   * Get a row of Pascal's triangle, i.e. the binomial coefficients
   * {@code n choose 0} to {@code n choose n}.
   * @param n row number, 0 for the top row {@code (1)}
   * @return the {@code n + 1} binomial coefficients
   */
  @NotNull
  public static LongIndexable pascalTriangleRowLong(int n) {
    if (n < 0) {
      throw new IllegalArgumentException("Negative row: " + n);
    }
    final long[] row = new long[n + 1];
    row[0] = 1;
    // Example for n = 4: row[1] = 1 * 4 / 1 = 4, row[2] = 4 * 3 / 2 = 6, row[3] = 6 * 2 / 3 = 4,
    // row[4] = 4 * 1 / 4 = 1.
    for (int k = 1; k <= n; ++k) {
      // C(n,k) = C(n,k-1) * (n-k+1) / k, which is always exact
      row[k] = row[k - 1] * (n - k + 1) / k;
    }
    return LongIndexable.viewArray(row);
  }

  /**
   * Get the real solutions of the cubic equation {@code a x^3 + b x^2 + c x + d = 0}.
   * @param a cubic coefficient, not 0
   * @param b quadratic coefficient
   * @param c linear coefficient
   * @param d constant coefficient
   * @return the 1 to 3 real roots (a double root is returned once)
   */
  @NotNull
  public static double[] solveCubic(double a, double b, double c, double d) {
    // normalize to x^3 + B x^2 + C x + D and substitute x = t - B/3: t^3 + p t + q = 0
    final double bn = b / a;
    // a must not be 0; dividing by 0 gives infinite or NaN coefficients.
    final double cn = c / a;
    final double dn = d / a;
    final double shift = bn / 3;
    final double p = cn - bn * shift;
    final double q = 2 * shift * shift * shift - shift * cn + dn;
    final double halfQ = 0.5 * q;
    final double thirdP = p / 3;
    // The sign decides the number of roots: positive gives one real root, zero gives repeated
    // roots, negative gives three distinct real roots. Example x^3 - x = 0: p = -1 and q = 0, so
    // the discriminant is -1/27.
    final double discriminant = halfQ * halfQ + thirdP * thirdP * thirdP;
    if (discriminant > 0) {
      // one real root
      final double sqrtD = Math.sqrt(discriminant);
      return new double[] { Math.cbrt(-halfQ + sqrtD) + Math.cbrt(-halfQ - sqrtD) - shift };
    }
    // Exact comparison. A discriminant that is 0 only up to rounding goes to one of the other
    // branches.
    if (discriminant == 0) {
      // p and q are both 0 here: a triple root, returned once.
      if (halfQ == 0) {
        return new double[] { -shift };
      }
      // one single and one double root
      final double u = Math.cbrt(-halfQ);
      return new double[] { 2 * u - shift, -u - shift };
    }
    // three real roots (p < 0): trigonometric solution
    final double r = Math.sqrt(-thirdP);
    // Clamped because rounding can push the ratio just outside [-1, 1], where acos returns NaN.
    final double phi = Math.acos(mapToInterval(-halfQ / (r * r * r), -1, 1));
    final double twoR = 2 * r;
    return new double[] {
        twoR * Math.cos(phi / 3) - shift,
        twoR * Math.cos((phi + FULL_CIRCLE_RADIANS) / 3) - shift,
        twoR * Math.cos((phi + 2 * FULL_CIRCLE_RADIANS) / 3) - shift
    };
  }
}
