/*
 * Shadow flags at bit indexes 0 and 1, backed by a 16-bit empty set where the other flag enums use
 * 32-bit ones. Each constant forwards the set operations to its CodecRegistry object.
 */
package unnamed;

/**
 * Shadow mode.
 */
public enum ShadowMode implements BitSetOperations {
    GroundPlane(0),
    Objects(1);

    public static final EnumFlags<ShadowMode> flagType = EnumFlags.EMPTY_16.cast(ShadowMode.class);

    private final BitSetOperations flag;

    ShadowMode(int flag) {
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
     * Decodes with fromShort to match the 16-bit empty set.
     */
    public static EnumFlags<ShadowMode> fromValue(int value) {
        return EnumFlags.fromShort(value, ShadowMode.class);
    }

}
