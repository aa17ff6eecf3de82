package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * The {@code ProxyGraphicsMode} describes what to do with the proxy graphics.
 */
public enum ProxyGraphicsMode
{
  /**
   * Discard the data.
   */
  Discard,

  /**
   * Save the data.
   */
  Save;

  /**
   * Used for conversion.
   */
  private static final ProxyGraphicsMode[]VALUES = values();


  /**
   * Returns a ProxyGraphicsMode for an internal value.
   *
   * @param v the internal representation (a 16 bit integer)
   *
   * @return the corresponding enum value (or null if the internal value is not that of any known enum value)
   */
  @Nullable
  public static ProxyGraphicsMode fromInternal(short v)
  {
    // The value is taken as an ordinal, so the order of the constants above is part of the stored
    // format.
    return Enums.getEnumFromOrdinal(VALUES, v);
  }

  /**
   * Returns a ProxyGraphicsMode for an internal value.
   *
   * @param v   the internal representation (a 16 bit integer)
   * @param def the default value
   *
   * @return the corresponding enum value (or the default value if the internal value is not that of any known enum value)
   */
  @NotNull
  public static ProxyGraphicsMode fromInternal(short v, @NotNull ProxyGraphicsMode def)
  {
    // Same ordinal lookup, falling back to the given default for out-of-range values.
    return Enums.getEnumFromOrdinal(VALUES, v, def);
  }
}
