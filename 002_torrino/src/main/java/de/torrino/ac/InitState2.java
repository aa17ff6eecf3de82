package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;

/**
 * Wrapper enum for a state value (for internal micro management...).
 */
public enum InitState2
{
  /**
   * The drawing is completely empty (even without table objects).
   */
  CompletelyEmpty,
  /**
   * The drawing is empty, but with table objects.
   */
  EmptyWithTables,
  /**
   * The drawing is initialized with standard defaults.
   */
  WithStandardDefaults;

  /**
   * The constants are looked up by ordinal, so their order must not change.
   */
  @NotNull
  public static final Indexable<InitState2> VALUES = Indexable.viewArray(values());

  /**
   * Convenience method to get the enum for the internal integer value.
   *
   * @param value the internal value
   * @return the enum value
   */
  @Nullable
  public static InitState2 fromInternal(int value)
  {
    // Returns null when the value is not a valid ordinal.
    return Enums.getEnumFromOrdinal(VALUES, value);
  }

  /**
   * Convenience method to get the enum for the internal integer value.
   *
   * @param value the internal value
   * @param defaultIfNotFound the default value if 'value' could not be translated
   * @return the enum value
   */
  @NotNull
  public static InitState2 fromInternal(int value, @NotNull InitState2 defaultIfNotFound)
  {
    // Returns the given default when the value is not a valid ordinal.
    return Enums.getEnumFromOrdinal(VALUES, value, defaultIfNotFound);
  }

}
