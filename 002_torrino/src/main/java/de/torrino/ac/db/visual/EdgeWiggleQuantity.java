package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Constant order is the mapping: each ordinal equals the stored internal value, so reordering or
 * inserting constants changes how existing data is read.
 */
public enum EdgeWiggleQuantity {
  None,
  Low,
  Medium,
  High,
  ;

  /**
   * Cached once because values() builds a new array on every call.
   */
  private static final EdgeWiggleQuantity[] VALUES = values();

  /**
   * Gets the local enum value for the specified <i>internal</i> value, i.e. the internal ordinal.
   *
   * @param internalValue the <i>internal</i> value, e.g. the internal ordinal
   * @return the local enum value
   * @see Enums#getEnumFromOrdinal(Enum[], int)
   */
  @Nullable
  public static EdgeWiggleQuantity fromInternal(final int internalValue) {
    return Enums.getEnumFromOrdinal(VALUES, internalValue);
  }

  /**
   * Gets the local enum value for the specified <i>internal</i> value, i.e. the internal ordinal.
   *
   * @param internalValue the <i>internal</i> value, e.g. the internal ordinal
   * @param def used if <code>internalValue</code> is not within bounds
   * @return the local enum value
   * @see Enums#getEnumFromOrdinal(Enum[], int, Enum)
   */
  @NotNull
  public static EdgeWiggleQuantity fromInternal(final int internalValue, @NotNull final EdgeWiggleQuantity def) {
    return Enums.getEnumFromOrdinal(VALUES, internalValue, def);
  }

}
