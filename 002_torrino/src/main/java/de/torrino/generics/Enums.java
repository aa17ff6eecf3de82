package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Enum helper methods.
 */
public final class Enums {
  private Enums() {
  }

  /**
   * Get the enum value with the given ordinal.
   * @param values  enum values, usually from {@code values()}
   * @param ordinal ordinal of the requested value
   * @param <E> enum type (or type of enum-like constants)
   * @return enum value with the given ordinal, or {@code null} if the ordinal is out of range
   */
  @Nullable
  public static <E> E getEnumFromOrdinal(@NotNull E[] values, int ordinal) {
    // Out-of-range ordinals, negative ones included, give null instead of an exception.
    return getEnumFromOrdinal(values, ordinal, null);
  }

  /**
   * Get the enum value with the given ordinal.
   * @param values       enum values, usually from {@code values()}
   * @param ordinal      ordinal of the requested value
   * @param defaultValue value returned if the ordinal is out of range
   * @param <E> enum type (or type of enum-like constants)
   * @return enum value with the given ordinal, or {@code defaultValue} if the ordinal is out of range
   */
  public static <E> E getEnumFromOrdinal(@NotNull E[] values, int ordinal, E defaultValue) {
    // Both bounds are checked, so a bad ordinal never throws. Example: with three values, ordinal
    // 3 or -1 gives defaultValue.
    return ordinal >= 0  &&  ordinal < values.length
            ? values[ordinal]
            : defaultValue;
  }

  /**
   * Get the enum value with the given ordinal.
   * @param values  enum values
   * @param ordinal ordinal of the requested value
   * @param <E> enum type (or type of enum-like constants)
   * @return enum value with the given ordinal, or {@code null} if the ordinal is out of range
   */
  @Nullable
  public static <E> E getEnumFromOrdinal(@NotNull Indexable<E> values, int ordinal) {
    return getEnumFromOrdinal(values, ordinal, null);
  }

  /**
   * Get the enum value with the given ordinal.
   * @param values       enum values
   * @param ordinal      ordinal of the requested value
   * @param defaultValue value returned if the ordinal is out of range
   * @param <E> enum type (or type of enum-like constants)
   * @return enum value with the given ordinal, or {@code defaultValue} if the ordinal is out of range
   */
  public static <E> E getEnumFromOrdinal(@NotNull Indexable<E> values, int ordinal, E defaultValue) {
    // Same range rule as the array version, using size(); get is only called for a valid ordinal.
    return ordinal >= 0  &&  ordinal < values.size()
            ? values.get(ordinal)
            : defaultValue;
  }
}
