/*
 * Lists color modes in a fixed order, so reordering the constants changes what stored indices map
 * to.
 */
package unnamed;

public enum ColorMode {
  NoColor,
  ObjectColor,
  BackgroundColor,
  CustomColor,
  MonoColor,
  Tinted,
  Desaturated;

  /**
   * Cached once because every values() call returns a fresh array copy.
   */
  private static final ColorMode[] constants = values();

  public static ColorMode fromIndex(int i, ColorMode defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
