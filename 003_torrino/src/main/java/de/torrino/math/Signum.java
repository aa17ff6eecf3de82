package de.torrino.math;

/**
 * The sign of a number.
 * @see XSignum
 */
public enum Signum {
  Negative, Zero, Positive;

  /**
   * Get the sign of a value.
   * @param value value, NaN is handled like 0
   * @return sign of the value
   */
  public static Signum signOf(double value) {
    // NaN fails both comparisons and becomes Zero. -0.0 is Zero too.
    return value > 0 ? Positive : (value < 0 ? Negative : Zero);
  }
}
