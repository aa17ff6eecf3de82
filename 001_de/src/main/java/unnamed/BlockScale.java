/*
 * Declares no constants, so allValues is the empty 32-bit flag set cast to this type. Any constant
 * would pass its bit operations to a delegate built from its bit index.
 */
package unnamed;

/**
 * Property flags of a content format (none defined).
 */
public enum BlockScale implements BitSetOperations {
    ;

    /** All property flags. */
    public static final EnumFlags<BlockScale> allValues = EnumFlags.EMPTY_32.cast(BlockScale.class);

    private final BitSetOperations delegate;

    BlockScale(final int bit) {
        delegate = CodecRegistry.of(bit);
    }

    @Override
    public boolean isSubsetOf(final BitField other) {
        return delegate.isSubsetOf(other);
    }

    @Override
    public BitField and(final BitField other) {
        return delegate.and(other);
    }

    @Override
    public BitField or(final BitField other) {
        return delegate.or(other);
    }

    /**
     * Decoding the code is left to EnumFlags.fromInt for this type.
     */
    public static EnumFlags<BlockScale> fromCode(final int code) {
        return EnumFlags.fromInt(code, BlockScale.class);
    }
}
