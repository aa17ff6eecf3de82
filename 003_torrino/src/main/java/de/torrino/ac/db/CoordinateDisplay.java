package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Defines how coordinates should be displayed. Before
 * {@linkplain AcVersion#VERSION_ACAD_R13 AutoCAD R13}, Polar means
 * {@linkplain #Geographic}. The ordinal values are the DXF values.
 */
public enum CoordinateDisplay {
  /**
   * Ordinals are the DXF values, so the order of these constants must not change. Absolute is 1
   * and Geographic is 3.
   */
  LatestPoint,
  Absolute,
  Polar,
  /**
   * Geographic exists only from R13 on. For older versions it is written as 2, the Polar ordinal,
   * because Polar meant Geographic there.
   */
  Geographic(AcVersion.VERSION_ACAD_R13, 2);

  @Nullable
  private final AcVersion since;
  private final int fallback;

  CoordinateDisplay(@NotNull AcVersion since, int fallback) {
    this.fallback = fallback;
    this.since = since;
  }
  /**
   * Without a since version the value is defined for every version, so the fallback is never used.
   */
  CoordinateDisplay() {
    fallback = 0;
    since = null;
  }

  /**
   * Tries to get a value of this enum for the given version.
   *
   * @param acadVersion the desired ACAD version
   * @return the desired value or the fallback value
   */
  short getValueFor(@NotNull AcVersion acadVersion) {
    // For example, Geographic yields 2 for a pre-R13 version and 3 for R13 or newer.
    return (short) (isDefinedFor(acadVersion) ? ordinal() : fallback);
  }

  /**
   * Is this enum value defined for the given version?
   *
   * @param version the desired version
   * @return <code>true</code> if the enum value is defined for the given version.
   */
  public boolean isDefinedFor(@NotNull AcVersion version) {
    return null == since || version.isSameOrNewer(since);
  }

  /**
   * Cached once, so the lookups don't copy values() on every call.
   */
  private static final CoordinateDisplay[] VALUES = values();
  /**
   * Get the enum value for the given ordinal.
   * In contrast to {@link #values()} <i>similarViewsSetting</i> may be out of range,
   * in which case <code>null</code> is returned.
   *
   * @param similarViewsSetting the desired ordinal of the enum value
   * @return the enum value for the given ordinal or <code>null</code>
   */
  @Nullable
  public static CoordinateDisplay fromInternal(short similarViewsSetting) {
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
  public static CoordinateDisplay fromInternal(short similarViewsSetting, @NotNull CoordinateDisplay defaultValue) {
    return Enums.getEnumFromOrdinal(VALUES, similarViewsSetting, defaultValue);
  }
}
