package de.torrino.math;

/**
 * The sign of a number, extended by NaN for values which have no sign.
 * @see Signum
 */
public enum XSignum {
  Negative, Zero, Positive, NaN;

  /**
   * Get the sign of a value.
   * @param value value
   * @return sign of the value, {@link #NaN} for NaN
   */
  public static XSignum signOf(double value) {
    if (value > 0) {
      return Positive;
    }
    if (value < 0) {
      return Negative;
    }
    // -0.0 == 0 holds, so -0.0 is Zero. Only NaN fails all three comparisons.
    return value == 0 ? Zero : NaN;
  }
}
