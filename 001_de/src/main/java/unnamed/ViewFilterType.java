/*
 * View filter flags, each backed by a BitSetOperations delegate that CodecRegistry builds from the
 * flag's code. The codes are not contiguous: 0, 1, 2, 5, 6, 7 and 10. The bit-set methods all
 * forward to that delegate. Static sets give an empty codec, a set of all seven flags, and a
 * decoder from an integer.
 */
package unnamed;

public enum ViewFilterType implements BitSetOperations
{
    Colors(0),
    Layers(1),
    LineTypes(2),
    Markers(5),
    Visibilities(6),
    Normals(7),
    Orientations(10),
    ;

    /**
     * Static fields are initialised in textual order, so this array must be declared before
     * ALL_CODES, which reads it.
     */
    private static final ViewFilterType[] VALUES = values();

    private final BitSetOperations delegate;

    ViewFilterType(int code)
    {
        this.delegate = CodecRegistry.of(code);
    }

    @Override
    public boolean isSubsetOf(BitField flags)
    {
        return delegate.isSubsetOf(flags);
    }

    @Override
    public BitField and(BitField flags)
    {
        return delegate.and(flags);
    }

    @Override
    public BitField or(BitField flags)
    {
        return delegate.or(flags);
    }

    public static final EnumFlags<ViewFilterType> TYPE_CODEC = EnumFlags.EMPTY_32.cast(ViewFilterType.class);
    public static final EnumFlags<ViewFilterType> ALL_CODES = EnumFlags.ofElementsInterned32(VALUES);

    public static EnumFlags<ViewFilterType> fromCode(int code)
    {
        // Decoding is done by EnumFlags.fromInt for this enum class.
        return EnumFlags.fromInt(code, ViewFilterType.class);
    }
}
