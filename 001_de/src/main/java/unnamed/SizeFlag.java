package unnamed;

/**
 * Layout flags of the contents of a table cell format.
 */
public enum SizeFlag implements BitSetOperations {
    /**
     * The bit goes to CodecRegistry.of. All set operations are answered by that delegate.
     */
    Flow(0);

    /** The default layout: the contents flow. */
    public static final EnumFlags<SizeFlag> DEFAULT_SIZES = EnumFlags.ofElements32(Flow);

    private final BitSetOperations delegate;

    SizeFlag(final int bit) {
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
     * Turns a stored int code into a set of these flags.
     */
    public static EnumFlags<SizeFlag> fromCode(final int code) {
        return EnumFlags.fromInt(code, SizeFlag.class);
    }
}
