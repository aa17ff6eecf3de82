package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

/**
 * This {@link Enum} contains the flags that denote if leading or trailing zeros
 * are suppressed in textual number representations.
 */
public enum ZeroHandlingFlags implements BitFlag
{
    /**
     * Bit 0 (value 1) suppresses leading zeros. Bit 1 (value 2) suppresses trailing zeros. Both
     * together give 3.
     */
    SuppressLeadingZeros(0),
    SuppressTrailingZeros(1);

    @NotNull private final BitFlag flag;

    /**
     * The bit is a bit index, so the internal values match the cases in fromInternal.
     */
    ZeroHandlingFlags(final int bit)
    {
        this.flag = SimpleBitFlag.get(bit);
    }

    public boolean isSetIn(final @NotNull BitMask mask)
    {
        return flag.isSetIn(mask);
    }

    public @NotNull BitMask setIn(final @NotNull BitMask mask)
    {
        return flag.setIn(mask);
    }

    public @NotNull BitMask clearIn(final @NotNull BitMask mask)
    {
        return flag.clearIn(mask);
    }

    /**
     * Convenience value with neither leading nor trailing zeros suppressed.
     */
    public static final EnumBitMask<ZeroHandlingFlags> NONE = EnumBitMask.NONE16.cast(ZeroHandlingFlags.class);

    /**
     * Convenience value with leading zeros suppressed and trailing zeros kept.
     */
    public static final EnumBitMask<ZeroHandlingFlags> SUPPRESS_LEADING_ACCEPT_TRAILING = EnumBitMask.get16(SuppressLeadingZeros);

    /**
     * Convenience value with leading zeros kept and trailing zeros suppressed.
     */
    public static final EnumBitMask<ZeroHandlingFlags> ACCEPT_LEADING_SUPPRESS_TRAILING = EnumBitMask.get16(SuppressTrailingZeros);

    /**
     * Convenience value with both leading and trailing zeros suppressed.
     */
    public static final EnumBitMask<ZeroHandlingFlags> ALL = EnumBitMask.get16(values());

    /**
     * Values 0 to 3 return the shared constants. Any other value is logged and still turned into a
     * mask from the raw bits instead of throwing, so reading continues.
     */
    public static EnumBitMask<ZeroHandlingFlags> fromInternal(final int internalValue)
    {
        switch (internalValue)
        {
            case 0:
                return NONE;
            case 1:
                return SUPPRESS_LEADING_ACCEPT_TRAILING;
            case 2:
                return ACCEPT_LEADING_SUPPRESS_TRAILING;
            case 3:
                return ALL;
            default:
                Debug.warn("Unexpected internal value for ZeroHandlingFlags: %0", internalValue);
                return EnumBitMask.get16(internalValue, ZeroHandlingFlags.class);
        }
    }

}
