/*
 * Ordered quality levels; fromIndex picks one by position in the cached constants.
 */
package unnamed;

public enum Quality {
  None,
  Low,
  Medium,
  High;

  private static final Quality[] constants = values();

  public static Quality fromIndex(int i, Quality defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
