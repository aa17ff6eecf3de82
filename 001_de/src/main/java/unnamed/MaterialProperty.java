/*
 * Material property flags at bit indexes 0 and 1. Each constant forwards the set operations to the
 * CodecRegistry object for its index.
 */
package unnamed;

/**
 * Material property definition.
 */
public enum MaterialProperty implements BitSetOperations {
    Opacity(0),
    Specular(1);

    /**
     * Empty 32-bit set of these flags.
     */
    public static final EnumFlags<MaterialProperty> flagType = EnumFlags.EMPTY_32.cast(MaterialProperty.class);

    private final BitSetOperations flag;

    MaterialProperty(int flag) {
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
     * Builds the flag set for a raw int through EnumFlags.fromInt.
     */
    public static EnumFlags<MaterialProperty> fromValue(int value) {
        return EnumFlags.fromInt(value, MaterialProperty.class);
    }

}
