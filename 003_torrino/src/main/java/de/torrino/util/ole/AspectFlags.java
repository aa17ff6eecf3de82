package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags describing an OLE aspect.
 */
public enum AspectFlags implements BitFlag {
    /**
     * Bit positions must stay unique and below 32, as fromInternal decodes a 32-bit mask.
     */
    Content(0),
    Icon(1),
    Thumbnail(2),
    DocPrint(3),
    ;

    /** The bit flag for this enum constant. */
    @NotNull
    private final BitFlag flag;

    /** Bitmask for no flags set. */
    @NotNull
    public static final EnumBitMask<AspectFlags> NONE = EnumBitMask.NONE32.cast(AspectFlags.class);

    AspectFlags(final int bit) {
        flag = SimpleBitFlag.get(bit);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSetIn(@NotNull final BitMask bitMask) {
        return flag.isSetIn(bitMask);
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public BitMask setIn(@NotNull final BitMask bitMask) {
        return flag.setIn(bitMask);
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public BitMask clearIn(@NotNull final BitMask bitMask) {
        return flag.clearIn(bitMask);
    }

    /**
     * Returns an enum bitmask describing the aspect.
     * @param aspect the encoded aspect.
     * @return the decoded aspect.
     */
    @NotNull
    public static EnumBitMask<AspectFlags> fromInternal(final int aspect) {
        // Decodes all 32 bits of the stored aspect value into a mask of these flags.
        return EnumBitMask.get32(aspect, AspectFlags.class);
    }
}
