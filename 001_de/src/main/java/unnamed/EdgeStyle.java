/*
 * Lists edge display styles; fromIndex looks one up by position in the cached constants, with a
 * fallback.
 */
package unnamed;

public enum EdgeStyle {
  NoEdges,
  IsoLines,
  FacetEdges;

  private static final EdgeStyle[] constants = values();

  public static EdgeStyle fromIndex(int i, EdgeStyle defaultValue) {
    return EnumUtils.getByOrdinalOr(constants, i, defaultValue);
  }
}
