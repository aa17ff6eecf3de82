/*
 * Content kinds for a table cell. Each constant is backed by a bit operation object that the
 * interface methods forward to, and the enum also provides static flag sets and a decoder from an
 * integer mask.
 */
package unnamed;

import de.torrino.util.debug.Debug;

/**
 * The type of the cell content.
 */
public enum CellContentType implements BitSetOperations {
    Value(0),
    Field(1),
    Block(2);

    private final BitSetOperations flag;

    CellContentType(int flag) {
        this.flag = CodecRegistry.of(flag);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSubsetOf(BitField flags) {
        return flag.isSubsetOf(flags);
    }

    /** {@inheritDoc} */
    @Override
    public BitField and(BitField flags) {
        return flag.and(flags);
    }

    /** {@inheritDoc} */
    @Override
    public BitField or(BitField flags) {
        return flag.or(flags);
    }

    /**
     * Kept as static constants so that fromFlags returns the same instance for each common value.
     */
    public static final EnumFlags<CellContentType> emptyFlags = EnumFlags.EMPTY_32.cast(CellContentType.class);
    public static final EnumFlags<CellContentType> valueFlags = EnumFlags.ofElementsInterned32(Value);
    public static final EnumFlags<CellContentType> fieldFlags = EnumFlags.ofElementsInterned32(Field);
    public static final EnumFlags<CellContentType> blockFlags = EnumFlags.ofElementsInterned32(Block);

    /**
     * Maps 0, 1, 2 and 4 straight to the static sets: 1 is Value, 2 is Field and 4 is Block. Any
     * other value, such as 3, is logged and then handed to EnumFlags.fromInt.
     */
    public static EnumFlags<CellContentType> fromFlags(int value) {
        return switch (value) {
            case 0 -> emptyFlags;
            case 1 -> valueFlags;
            case 2 -> fieldFlags;
            case 4 -> blockFlags;
            default -> {
                Debug.c("Unexpected multi flag value for cell content type: %0", value);
                yield EnumFlags.fromInt(value, CellContentType.class);
            }
        };
    }

}
