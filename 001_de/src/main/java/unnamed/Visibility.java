/*
 * Names visibility kinds as bit flags on bits 0 to 3, with set operations forwarded to a
 * CodecRegistry delegate; fromCode unpacks an integer into flags.
 */
package unnamed;

public enum Visibility implements BitSetOperations {
  Visible(0),
  Silhouette(1),
  Obscured(2),
  Intersection(3);

  private final BitSetOperations delegate;

  public static EnumFlags<Visibility> fromCode(int code) {
    return EnumFlags.fromInt(code, Visibility.class);
  }

  public static final EnumFlags<Visibility> registry = EnumFlags.EMPTY_16.cast(Visibility.class);

  /**
   * Every flag except Obscured.
   */
  public static final EnumFlags<Visibility> defaultValue = EnumFlags.ofAllExcept(Obscured);

  private Visibility(int bit) {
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
