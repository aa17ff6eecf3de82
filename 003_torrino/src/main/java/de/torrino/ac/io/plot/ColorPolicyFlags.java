package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags to describe color policies in plot styles.
 *
 */
public enum ColorPolicyFlags implements BitFlag
{
    /**
     * Dithering
     */
    Dithering(0),

    /**
     * Use Gray scale
     */
    GrayScale(1),

    /**
     * Purpose of this flag is unknown
     */
    PurposeUnknown(2),
    ;

    /**
     * Empty {@link EnumBitMask} for {@link ColorPolicyFlags}
     */
    @NotNull public static final EnumBitMask<ColorPolicyFlags> NONE = EnumBitMask.NONE16.cast(ColorPolicyFlags.class);

    /**
     * Dithering set as default
     */
    @NotNull public static final EnumBitMask<ColorPolicyFlags> DITHERING = NONE.set(Dithering);

    @NotNull
    private final BitFlag flag;

    ColorPolicyFlags(int pos)
    {
        // The constructor argument is the bit position, not a mask value. For example, GrayScale
        // uses bit 1, which is value 2.
        flag = SimpleBitFlag.get(pos);
    }

    /**
     * Calls {@link BitFlag#isSetIn(BitMask)} of the underlying flag.
     *
     * @param bitmask - bitmask holding several flags
     * @return true, iff this flag is set in the given bitmask
     * @see BitFlag#isSetIn(BitMask)
     */
    @Override
    public boolean isSetIn(@NotNull BitMask bitmask)
    {
        return flag.isSetIn(bitmask);
    }

    /**
     * Calls {@link BitFlag#setIn(BitMask)} of the underlying flag.
     *
     * @param bitmask - bitmask to set the flag in
     * @return bitmask with this bit set
     * @see BitFlag#setIn(BitMask)
     */
    @NotNull
    @Override
    public BitMask setIn(@NotNull BitMask bitmask)
    {
        return flag.setIn(bitmask);
    }

    /**
     * Calls {@link BitFlag#clearIn(BitMask)} of the underlying flag.
     *
     * @param bitmask - bitmask to clear the flag in
     * @return bitmask with this bit cleared
     * @see BitFlag#clearIn(BitMask)
     */
    @NotNull
    @Override
    public BitMask clearIn(@NotNull BitMask bitmask)
    {
        return flag.clearIn(bitmask);
    }

    /**
     * Convert binary value read from internal storage format
     *
     * @param internalValue - value to convert
     * @return converted flag mask
     */
    @NotNull
    public static EnumBitMask<ColorPolicyFlags> fromInternal(int internalValue)
    {
        // The raw value becomes a 16-bit mask. Bits that no constant describes are kept in the
        // mask as they are.
        return EnumBitMask.get16(internalValue, ColorPolicyFlags.class);
    }
}
