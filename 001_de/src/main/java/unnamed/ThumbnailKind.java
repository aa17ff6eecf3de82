/*
 * Defines four constants, each of which forwards the BitSetOperations methods to an object
 * obtained from CodecRegistry for its index. forCode turns an int into flags of this type through
 * EnumFlags.fromInt.
 */
package unnamed;

public enum ThumbnailKind implements BitSetOperations {
  Content(0x00), Icon(0x01), Thumbnail(0x02), DocPrint(0x03);

  public static final EnumFlags<ThumbnailKind> TYPE_KEY = EnumFlags.EMPTY_32.cast(ThumbnailKind.class);

  private final BitSetOperations delegate;

  ThumbnailKind(final int index) {
    // The index is used only to get the delegate and is not kept.
    delegate = CodecRegistry.of(index);
  }

  @Override
  public boolean isSubsetOf(final BitField that) {
    return delegate.isSubsetOf(that);
  }

  @Override
  public BitField and(final BitField that) {
    return delegate.and(that);
  }

  @Override
  public BitField or(final BitField that) {
    return delegate.or(that);
  }

  public static EnumFlags<ThumbnailKind> forCode(final int code) {
    return EnumFlags.fromInt(code, ThumbnailKind.class);
  }
}
