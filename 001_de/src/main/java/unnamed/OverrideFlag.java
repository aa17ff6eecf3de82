/*
 * Enum of six override flags. Each flag hands its subset, and and or operations to the
 * BitSetOperations object looked up from its code, and fromCode turns an integer into a flag set
 * through EnumFlags.
 */
package unnamed;

public enum OverrideFlag implements BitSetOperations {
    Type(0),
    Color(1),
    LineType(2),
    LineWeight(3),
    ArrowHeadSize(4),
    ArrowHeadBlock(5),

    ;

    public static final EnumFlags<OverrideFlag> REGISTRY = EnumFlags.EMPTY_32.cast(OverrideFlag.class);

    private final BitSetOperations delegate;

    private OverrideFlag(final int code) {
        delegate = CodecRegistry.of(code);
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

    public static EnumFlags<OverrideFlag> fromCode(final int code) {
        return EnumFlags.fromInt(code, OverrideFlag.class);
    }
}
