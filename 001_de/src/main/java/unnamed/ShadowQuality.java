/*
 * Ordered shadow quality levels; fromIndex maps a stored integer by position, with a fallback.
 */
package unnamed;

public enum ShadowQuality {
  None,
  Low,
  Medium,
  High;

  private static final ShadowQuality[] constants = values();

  public static ShadowQuality fromIndex(int i, ShadowQuality defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
