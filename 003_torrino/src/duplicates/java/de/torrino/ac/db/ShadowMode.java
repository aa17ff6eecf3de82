package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * This enum gives the shadow modes for an entity.
 */
public enum ShadowMode
{

  CastsAndReceivesShadows,
  CastsShadows,
  ReceivesShadows,
  IgnoresShadows;

  /**
   * Used for conversion.
   */
  private static final ShadowMode[] VALUES = values();

  /**
   * Returns a ShadowMode for an internal value.
   *
   * @param v the internal representation
   *
   * @return the corresponding enum value (or null if the internal value is not that of any known enum value)
   */
  @Nullable
  public static ShadowMode fromInternal(int v)
  {
    return Enums.getEnumFromOrdinal(VALUES, v);
  }

  /**
   * Returns a ShadowMode for an internal value.
   *
   * @param v   the internal representation
   * @param def the default value
   *
   * @return the corresponding enum value (or the default value if the internal value is not that of any known enum value)
   */
  @NotNull
  public static ShadowMode fromInternal(int v, @NotNull ShadowMode def)
  {
    return Enums.getEnumFromOrdinal(VALUES, v, def);
  }
}
