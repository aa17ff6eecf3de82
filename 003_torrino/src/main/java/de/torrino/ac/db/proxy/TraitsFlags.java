/*
 * Names the bit positions of a traits flag word and binds each to a SimpleBitFlag, delegating
 * every BitFlag test, set and clear to it. NONE and ALL provide the empty and full masks typed to
 * this enum, and fromInternal wraps a raw int as a 16-bit mask of these flags.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The trait flags for signalling
 * the inclusion of traits.
 */
public enum TraitsFlags implements BitFlag {
    // values (bit indexes) -------------------------------------------------

    Colors(0),
    /**
     * Bit indexes are not contiguous: positions 3, 4, 8 and 9 have no constant, and the highest
     * index used, 10, stays within a 16-bit mask.
     */
    Layers(1),
    LineTypes(2),
    Markers(5),
    Visibilities(6),
    Normals(7),
    Orientations(10);

    // static constants -----------------------------------------------------

    private static final TraitsFlags[] VALUES = values();
    /**
     * The generic empty 16-bit mask is cast to this enum, matching the 16-bit width fromInternal
     * uses.
     */
    public static final @NotNull EnumBitMask<TraitsFlags> NONE = EnumBitMask.NONE16.cast(TraitsFlags.class);
    /**
     * ORs the bits of all seven constants (indexes 0, 1, 2, 5, 6, 7, 10); VALUES must be declared
     * above this line because static fields initialise in textual order.
     */
    public static final @NotNull EnumBitMask<TraitsFlags> ALL = EnumBitMask.combine(TraitsFlags.VALUES);

    // instance attributes --------------------------------------------------

    private final @NotNull BitFlag flag;

    // constructor ----------------------------------------------------------

    TraitsFlags(final int bit) {
        this.flag = SimpleBitFlag.get(bit);
    }

    // interface BitFlag ----------------------------------------------------

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
        return flag.isSetIn(mask);
    }

    @Override
    public @NotNull BitMask setIn(@NotNull final BitMask mask) {
        return flag.setIn(mask);
    }

    @Override
    public @NotNull BitMask clearIn(@NotNull final BitMask mask) {
        return flag.clearIn(mask);
    }

    // methods --------------------------------------------------------------

    public static @NotNull EnumBitMask<TraitsFlags> fromInternal(final int flags) {
        return EnumBitMask.get16(flags, TraitsFlags.class);
    }
}
