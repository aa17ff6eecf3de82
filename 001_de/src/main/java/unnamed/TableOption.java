/*
 * Table option flags at bit indexes 0 to 4. Each constant forwards isSubsetOf, and and or to the
 * CodecRegistry object for its index.
 */
package unnamed;

public enum TableOption implements BitSetOperations {
    EnableBreaks(0),
    RepeatTopLabels(1),
    RepeatBottomLables(2),
    AllowManualPositions(3),
    AllowManualHeights(4);

    private final BitSetOperations flag;

    TableOption(int flag) {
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
     * Empty 32-bit set of these flags, also used as TableStyle's default options.
     */
    public static final EnumFlags<TableOption> flagType = EnumFlags.EMPTY_32.cast(TableOption.class);

    /**
     * Decodes a raw int through EnumFlags.fromInt.
     */
    public static EnumFlags<TableOption> fromValue(int value) {
        return EnumFlags.fromInt(value, TableOption.class);
    }

}
