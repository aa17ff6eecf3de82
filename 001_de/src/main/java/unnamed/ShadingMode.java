/*
 * Ordered shading modes; fromIndex maps a stored integer by position, with a fallback.
 */
package unnamed;

public enum ShadingMode {
  None,
  PerFace,
  PerVertex,
  PerPixel;

  private static final ShadingMode[] constants = values();

  public static ShadingMode fromIndex(int i, ShadingMode defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
