package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The meaning of what unit to use for a {@link DataValue}
 */
public enum DataUnitType {
  /**
   * The ordinal is the group 94 value, so the order must stay. Area is 3, for example.
   */
  None,
  Distance,
  Angle,
  Area,
  Volume,
  ;

  /**
   * Cached once, so the lookups don't copy values() on every call.
   */
  private static final DataUnitType[] VALUES = values();

  /**
   * Get the enum value for the given ordinal.
   * In contrast to {@link #values()} <i>similarViewsSetting</i> may be out of range,
   * in which case <code>null</code> is returned.
   *
   * @param similarViewsSetting the desired ordinal of the enum value
   * @return the enum value for the given ordinal or <code>null</code>
   */
  @Nullable
  public static DataUnitType fromInternal(int similarViewsSetting) {
    // Any number outside 0..4, such as 5, yields null.
    return Enums.getEnumFromOrdinal(VALUES, similarViewsSetting);
  }

  /**
   * Get the enum value for the given ordinal.
   * In contrast to {@link #values()} <i>similarViewsSetting</i> may be out of range,
   * in which case <i>defaultValue</i> is returned.
   *
   * @param similarViewsSetting the desired ordinal of the enum value
   * @param defaultValue the value to return if there is no enum value for the given ordinal
   * @return the enum value for the given ordinal or <i>defaultValue</i>
   */
  @NotNull
  public static DataUnitType fromInternal(int similarViewsSetting, @NotNull DataUnitType defaultValue) {
    return Enums.getEnumFromOrdinal(VALUES, similarViewsSetting, defaultValue);
  }
}
