package unnamed;

/**
 * Override flags of a content format: which of its values replace the table style's.
 */
public enum BorderFlag implements BitSetOperations {
    /**
     * The numbers are bit positions, not masks. For example, OverrideTextStyle(6) is mask 0x40,
     * and bits 2 to 4 and 8 have no constant.
     */
    OverrideDataType(0),
    OverrideDataFormat(1),
    OverrideContentColor(5),
    OverrideTextStyle(6),
    OverrideTextHeight(7),
    OverrideBackgroundColor(9);

    /** No value is overridden. */
    public static final EnumFlags<BorderFlag> DEFAULT_BORDERS = EnumFlags.EMPTY_32.cast(BorderFlag.class);

    /** Every value is overridden. */
    public static final EnumFlags<BorderFlag> allValues = EnumFlags.ofElements32(values());

    /**
     * Each constant hands its set operations to a delegate built for its single bit.
     */
    private final BitSetOperations delegate;

    BorderFlag(final int bit) {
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

    public static EnumFlags<BorderFlag> fromCode(final int code) {
        return EnumFlags.fromInt(code, BorderFlag.class);
    }
}
