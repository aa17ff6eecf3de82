/*
 * Defines one bit flag, All on bit 0, with set operations forwarded to a delegate from
 * CodecRegistry; fromCode unpacks an integer into flags.
 */
package unnamed;

public enum Selection implements BitSetOperations {
  All(0);

  private final BitSetOperations delegate;

  public static EnumFlags<Selection> fromCode(int code) {
    return EnumFlags.fromInt(code, Selection.class);
  }

  /**
   * An empty 16-bit flag set typed for this enum.
   */
  public static final EnumFlags<Selection> registry = EnumFlags.EMPTY_16.cast(Selection.class);

  /**
   * Built from every constant except All.
   */
  public static final EnumFlags<Selection> allValue = EnumFlags.ofAllExcept(All);

  private Selection(int bit) {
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
