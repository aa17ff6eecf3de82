/*
 * Holds a single apply flag on bit 0 and delegates mask test, set and clear to a SimpleBitFlag for
 * that bit; stored values are read back as 16-bit masks.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags to aprove changes done to an edge style.
 */
public enum EdgeStyleApplyFlags implements BitFlag {
    All(0),
    ;

    @NotNull
    private final BitFlag flag;
    EdgeStyleApplyFlags(int bit) { flag = SimpleBitFlag.get(bit); }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    public static final EnumBitMask<EdgeStyleApplyFlags> NONE = EnumBitMask.NONE16.cast(EdgeStyleApplyFlags.class);
    /**
     * Mask with only All set, built at the same 16-bit width as NONE and fromInternal.
     */
    public static final EnumBitMask<EdgeStyleApplyFlags> ALL = EnumBitMask.toMask16(All);

    @NotNull
    public static EnumBitMask<EdgeStyleApplyFlags> fromInternal(int value) { return EnumBitMask.get16(value, EdgeStyleApplyFlags.class); }

}
