/*
 * Override flags at bit indexes 0 to 5. Each constant forwards the set operations to the
 * CodecRegistry object for its index.
 */
package unnamed;

public enum CellOverride implements BitSetOperations {
    BorderTypeOverride(0),
    LineWeightOverride(1),
    LineTypeOverride(2),
    ColorOverride(3),
    InvisibilityOverride(4),
    DoubleLineSpacingOverride(5);

    private final BitSetOperations flag;

    CellOverride(int flag) {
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
     * Empty 32-bit set of these flags.
     */
    public static final EnumFlags<CellOverride> flagType = EnumFlags.EMPTY_32.cast(CellOverride.class);

    /**
     * Builds the flag set for a raw int through EnumFlags.fromInt.
     */
    public static EnumFlags<CellOverride> fromValue(int value) {
        return EnumFlags.fromInt(value, CellOverride.class);
    }

}
