/*
 * Two shading-modifier flags, Opacity on bit 0 and Specular on bit 1, each forwarding mask test,
 * set and clear to its SimpleBitFlag; fromInternal reads a stored integer as a 32-bit mask.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Bitmask for opacity and specular mode in visual styles.
 */
public enum ShadingModifiers implements BitFlag {
    Opacity(0),
    Specular(1),
    ;

    @NotNull
    private final BitFlag flag;
    ShadingModifiers(int bit) { flag = SimpleBitFlag.get(bit); }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    /**
     * Empty mask typed for this enum, at the same 32-bit width that fromInternal uses.
     */
    public static final EnumBitMask<ShadingModifiers> NONE = EnumBitMask.NONE32.cast(ShadingModifiers.class);

    @NotNull
    public static EnumBitMask<ShadingModifiers> fromInternal(int value) { return EnumBitMask.get32(value, ShadingModifiers.class); }

}
