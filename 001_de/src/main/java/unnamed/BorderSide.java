/*
 * The edges take bit indices 0 to 5. Each builds a delegate from its index and forwards
 * isSubsetOf, and, and or to it, while fromCode hands an int code to EnumFlags.fromInt for this
 * type.
 */
package unnamed;

/**
 * The edges of a cell a grid format applies to.
 */
public enum BorderSide implements BitSetOperations {
    Top(0),
    Right(1),
    Bottom(2),
    Left(3),
    InsideVertical(4),
    InsideHorizontal(5);

    private final BitSetOperations delegate;

    BorderSide(final int bit) {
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

    public static EnumFlags<BorderSide> fromCode(final int code) {
        return EnumFlags.fromInt(code, BorderSide.class);
    }
}
