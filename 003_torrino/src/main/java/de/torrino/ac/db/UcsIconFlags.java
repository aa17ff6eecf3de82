package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The ways a UCS icon is shown or placed.
 * <br>
 *
 */
public enum UcsIconFlags implements BitFlag {
    /**
     * Argument is the bit position, so Visible is bit 0 and AtOrigin bit 1.
     */
    Visible(0),
    AtOrigin(1);


    /**
     * Empty 16 bit mask typed to this enum; the other masks are built from it.
     */
    @NotNull
    public static final EnumBitMask<UcsIconFlags> NONE = EnumBitMask.NONE16.cast(UcsIconFlags.class);

    /**
     * Bitmask with the {@link #Visible} flag set.
     */
    @NotNull
    public static final EnumBitMask<UcsIconFlags> VISIBLE_CORNER = NONE.set(Visible);

    /**
     * Bitmask with the {@link #Visible} and {@link #AtOrigin} flags set.
     */
    @NotNull
    public static final EnumBitMask<UcsIconFlags> VISIBLE_ORIGIN = VISIBLE_CORNER.set(AtOrigin);

    @NotNull
    private final BitFlag flag;

    /**
     * Each constant delegates its bit operations to a shared flag for its bit position.
     */
    private UcsIconFlags(final int bitPos) {
        flag = SimpleBitFlag.get(bitPos);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
        return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask mask) {
        return flag.setIn(mask);
    }

    @NotNull
    @Override
    public BitMask clearIn(@NotNull final BitMask mask) {
        return flag.clearIn(mask);
    }

    /**
     * Interprets a stored 16 bit value as a set of these flags.
     */
    @NotNull
    public static EnumBitMask<UcsIconFlags> fromInternal(final int value) {
        return EnumBitMask.get16(value, UcsIconFlags.class);
    }
}
