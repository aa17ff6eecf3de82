/*
 * Names edge properties as bit flags, each constant owning the bit given to its constructor, from
 * 0 to 9. The set operations forward to a per-constant delegate from CodecRegistry, and fromCode
 * turns a packed integer into an EnumFlags set.
 */
package unnamed;

public enum EdgeProperty implements BitSetOperations {
  Overhang(0),
  Jitter(1),
  Width(2),
  Color(3),
  HaloGap(4),
  LineType(5),
  AlwaysOnTOp(6),
  Opacity(7),
  Wiggle(8),
  Texture(9);

  private final BitSetOperations delegate;

  public static EnumFlags<EdgeProperty> fromCode(int code) {
    return EnumFlags.fromInt(code, EdgeProperty.class);
  }

  /**
   * An empty 32-bit flag set typed for this enum.
   */
  public static final EnumFlags<EdgeProperty> registry = EnumFlags.EMPTY_32.cast(EdgeProperty.class);

  private EdgeProperty(int bit) {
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
