package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * A flag indicating the type of the evaluated item.
 */
public enum GraphicalItemTypeFlag implements BitFlag {
    /**
     * Point-like items.
     * Examples are {@link AcisVertex vertices}.
     */
    Points(0),

    /**
     * Curves as represented in the ACIS file.
     * Examples are {@link AcisCurve curves}.
     */
    RawCurves(1),

    /**
     * Curves with geometry already resolved.
     * Examples are {@link AcisEdge edges}.
     */
    PreparedCurves(2),

    /**
     * Surfaces as represented in the ACIS file.
     * Examples are {@link AcisSurface surfaces}.
     */
    RawSurfaces(3),

    /**
     * Surfaces with geometry already resolved.
     * Examples are {@link AcisFace faces}.
     */
    PreparedSurfaces(4);

    /**
     * the empty mask
     */
    @NotNull
    public static final EnumBitMask<GraphicalItemTypeFlag> NONE = EnumBitMask.NONE16.cast(GraphicalItemTypeFlag.class);
    /**
     * the full mask
     */
    @NotNull
    public static final EnumBitMask<GraphicalItemTypeFlag> ALL = EnumBitMask.combine(values());
    /**
     * the mask of points and prepared items
     */
    @NotNull
    public static final EnumBitMask<GraphicalItemTypeFlag> PREPARED = EnumBitMask.combine(new GraphicalItemTypeFlag[] {
            Points, PreparedCurves, PreparedSurfaces
    });
    // the flagging
    @NotNull
    private final BitFlag flag;

    /**
     * Creates an instance with the given flag position.
     *
     * @param bitNo the position of the flag
     */
    GraphicalItemTypeFlag(final int bitNo) {
        // Bits 0 to 4 are used, so every flag fits the 16-bit masks used by NONE and fromInternal.
        this.flag = SimpleBitFlag.get(bitNo);
    }

    /**
     * All BitFlag operations forward to the shared SimpleBitFlag for this bit, so the enum and a
     * plain flag on the same bit act alike.
     */
    @Override
    public boolean isSetIn(final @NotNull BitMask bitMask) {
        return flag.isSetIn(bitMask);
    }

    /**
     * Returns the mask with this bit set; the passed mask is handed to the flag unchanged.
     */
    @Override
    public @NotNull BitMask setIn(final @NotNull BitMask bitMask) {
        return flag.setIn(bitMask);
    }

    /**
     * Returns the mask with this bit cleared, again delegated to the flag for this bit number.
     */
    @Override
    public @NotNull BitMask clearIn(final @NotNull BitMask bitMask) {
        return flag.clearIn(bitMask);
    }

    /**
     * Returns a 16-bit mask created from an internal integer value.
     *
     * @param internal the internal value
     * @return the bit mask
     */
    public static @NotNull EnumBitMask<GraphicalItemTypeFlag> fromInternal(int internal) {
        // Counterpart to storing a mask as an int: internal holds the bit pattern, e.g. 5 (bits 0
        // and 2) gives Points and PreparedCurves.
        return EnumBitMask.get16(internal, GraphicalItemTypeFlag.class);
    }
}
