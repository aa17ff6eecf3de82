/*
 * Two shadow flags, GroundPlane on bit 0 and Objects on bit 1, each delegating mask test, set and
 * clear to a SimpleBitFlag; stored integers are read back as 16-bit masks by fromInternal.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Bitmask for shadow display and casting in visual styles
 */
public enum ShadowDisplayFlags implements BitFlag {
    GroundPlane(0),
    Objects(1),
    ;

    @NotNull
    private final BitFlag flag;
    /**
     * The bit index passed here fixes where the flag lives in stored masks, so changing it
     * reinterprets existing data.
     */
    ShadowDisplayFlags(int bit) { flag = SimpleBitFlag.get(bit); }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    public static final EnumBitMask<ShadowDisplayFlags> NONE = EnumBitMask.NONE16.cast(ShadowDisplayFlags.class);

    @NotNull
    public static EnumBitMask<ShadowDisplayFlags> fromInternal(int value) { return EnumBitMask.get16(value, ShadowDisplayFlags.class); }

}
