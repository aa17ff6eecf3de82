package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Arrays;

/**
 * Helper methods for primitive values.
 */
public final class Primitives {
  /**
   * Cannot be instantiated; all members are static.
   */
  private Primitives() {
  }

  /**
   * Get the unsigned value of a byte.
   * @param value byte value
   * @return value between {@code 0} and {@code 255}
   */
  public static int unsigned(byte value) {
    // The mask drops the sign extension: (byte) -1 becomes 255.
    return value & 0xFF;
  }

  /**
   * Get the unsigned value of a short.
   * @param value short value
   * @return value between {@code 0} and {@code 65535}
   */
  public static int unsigned(short value) {
    // The mask drops the sign extension: (short) -1 becomes 65535.
    return value & 0xFFFF;
  }

  /**
   * Get the unsigned value of an int.
   * @param value int value
   * @return value between {@code 0} and {@code 2^32-1}
   */
  public static long unsigned(int value) {
    // The L suffix is required, because as an int mask 0xFFFFFFFF would keep the sign. -1 becomes
    // 4294967295.
    return value & 0xFFFFFFFFL;
  }

  /**
   * Compare two doubles the same way as {@link Double#equals(Object)} does,
   * so {@code NaN} equals {@code NaN}, but {@code 0.0} does not equal {@code -0.0}.
   * @param v1 first value
   * @param v2 second value
   * @return {@code true} if both values are equal
   */
  public static boolean areEqual(double v1, double v2) {
    // Double.compare returns 0 exactly when Double.equals would return true.
    return Double.compare(v1, v2) == 0;
  }

  /**
   * Box a double value.
   * @param value value
   * @return boxed value
   */
  @NotNull
  public static Double boxed(double value) {
    return value;
  }

  /**
   * Calculate a hash code for a double array based on its content.
   * @param values array
   * @return hash code
   */
  public static int hash(@NotNull double[] values) {
    // Consistent with areEqual(double[], double[]), so arrays it calls equal get the same hash.
    return Arrays.hashCode(values);
  }

  /**
   * Compare two double arrays element by element the same way as {@link #areEqual(double, double)}.
   * @param v1 first array
   * @param v2 second array
   * @return {@code true} if both arrays have equal content
   */
  public static boolean areEqual(@NotNull double[] v1, @NotNull double[] v2) {
    return Arrays.equals(v1, v2);
  }
}
