/*
 * Names view components as bit flags on bits 0 to 3, with set operations forwarded to a
 * CodecRegistry delegate; fromCode unpacks an integer into flags.
 */
package unnamed;

public enum ViewComponent implements BitSetOperations {
  Backgrounds(0),
  Lights(1),
  Materials(2),
  Textures(3);

  private final BitSetOperations delegate;

  public static EnumFlags<ViewComponent> fromCode(int code) {
    return EnumFlags.fromInt(code, ViewComponent.class);
  }

  public static final EnumFlags<ViewComponent> registry = EnumFlags.EMPTY_32.cast(ViewComponent.class);

  /**
   * Holds only Backgrounds.
   */
  public static final EnumFlags<ViewComponent> defaultValue = EnumFlags.ofElements16(Backgrounds);

  private ViewComponent(int bit) {
    delegate = CodecRegistry.of(bit);
  }

  @Override
  public boolean isSubsetOf(BitField field) {
    return delegate.isSubsetOf(field);
  }

  @Override
  public BitField and(BitField field) {
    return delegate.and(field);
  }

  @Override
  public BitField or(BitField field) {
    return delegate.or(field);
  }

}
