package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Enumerates effects that can be eneabled for a visual style.
 * <p>The values that can be set:
 * <dl><dt>Backgrounds</dt>
 * <dd>Turns on the backgrounds in the visual style.</dd>
 * <dt>Lights</dt>
 * <dd>Show light shading effects when lights are on in the drawing.</dd>
 * <dt>Materials</dt>
 * <dd>Enable per-pixel lighting when materials are assigned to objects.</dd>
 * <dt>Textures</dt>
 * <dd>Enable textures when shading or rendering a drawing.</dd>
 * </dl>
 */
public enum GeneralDisplayFlags implements BitFlag {
    /** Turns on the backgrounds in the visual style. */
    Backgrounds(0),
    /** Show light shading effects when lights are on in the drawing. */
    Lights(1),
    /** Enable per-pixel lighting when materials are assigned to objects. */
    Materials(2),
    /** Enable textures when shading or rendering a drawing. */
    Textures(3),
    ;

    @NotNull
    private final BitFlag flag;
    /**
     * The argument is the bit position in the stored value, so Textures at bit 3 has the value 8.
     */
    GeneralDisplayFlags(int bit) { flag = SimpleBitFlag.get(bit); }
    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    public static final EnumBitMask<GeneralDisplayFlags> NONE = EnumBitMask.NONE32.cast(GeneralDisplayFlags.class);
    /**
     * By default only backgrounds are on. Lights, materials and textures start off.
     */
    public static final EnumBitMask<GeneralDisplayFlags> DEFAULT = EnumBitMask.combine16(Backgrounds);

    /**
     * Wraps a raw stored integer as a mask of these flags.
     */
    @NotNull
    public static EnumBitMask<GeneralDisplayFlags> fromInternal(int value) { return EnumBitMask.get32(value, GeneralDisplayFlags.class); }
}
