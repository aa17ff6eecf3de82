/*
 * Cell format flags at bit indexes 0 to 6. Each constant forwards isSubsetOf, and and or to the
 * object that CodecRegistry.of builds for its index.
 */
package unnamed;

/**
 * Cell Format options.
 */
public enum CellFormat implements BitSetOperations {
    ContentLocked(0),
    ContentReadOnly(1),
    Linked(2),
    ContentModifiedAfterUpdate(3),
    FormatLocked(4),
    FormatReadOnly(5),
    FormatModifiedAfterUpdate(6);

    private final BitSetOperations flag;

    CellFormat(int flag) {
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
     * Empty 32-bit flag set typed to this enum, usable as a starting value.
     */
    public static final EnumFlags<CellFormat> flagType = EnumFlags.EMPTY_32.cast(CellFormat.class);

    /**
     * Decodes a raw int into a set of these flags through EnumFlags.fromInt.
     */
    public static EnumFlags<CellFormat> fromValue(int value) {
        return EnumFlags.fromInt(value, CellFormat.class);
    }

}
