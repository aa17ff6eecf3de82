/*
 * Ordered render styles; fromIndex picks one by position, with a caller-given fallback.
 */
package unnamed;

public enum RenderStyle {
  Invisible,
  Visible,
  Phong,
  Gooch;

  private static final RenderStyle[] constants = values();

  public static RenderStyle fromIndex(int i, RenderStyle defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
