/*
 * Defines ten edge-effect flags, each bound to one bit of a mask: each constant wraps a
 * SimpleBitFlag for its bit and forwards the test, set and clear calls to it, while fromInternal
 * reads a stored integer as a 32-bit mask of these flags.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags used to decide which edge effects apply.
 * <p>The flags are:
 * <ul><li><b>Overhang</b></li>
 *   <li><b>Jitter</b></li>
 *   <li><b>Width</b></li>
 *   <li><b>Color</b></li>
 *   <li><b>HaloGap</b></li>
 *   <li><b>LineType</b></li>
 *   <li><b>AlwaysOnTOp</b></li>
 *   <li><b>Opacity</b></li>
 *   <li><b>Wiggle</b></li>
 *   <li><b>Texture</b></li>
 * </ul>
 */
public enum EdgeModifierFlags implements BitFlag {
    /**
     * The argument is the bit index, here equal to declaration position from Overhang at 0 to
     * Texture at 9; two constants sharing a bit would be indistinguishable in a mask.
     */
    Overhang(0),
    Jitter(1),
    Width(2),
    Color(3),
    HaloGap(4),
    LineType(5),
    AlwaysOnTOp(6),
    Opacity(7),
    Wiggle(8),
    Texture(9);

    @NotNull
    private final BitFlag flag;
    EdgeModifierFlags(int bit) { flag = SimpleBitFlag.get(bit); }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    public static final EnumBitMask<EdgeModifierFlags> NONE = EnumBitMask.NONE32.cast(EdgeModifierFlags.class);

    @NotNull
    public static EnumBitMask<EdgeModifierFlags> fromInternal(int value) { return EnumBitMask.get32(value, EdgeModifierFlags.class); }

}
