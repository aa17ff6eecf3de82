/*
 * Lists the fill patterns a plot style can use and converts between each constant and its stored
 * code, which is its ordinal plus 0x40.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum PlotFillStyle {
    /**
     * solid fill
     */
    Solid,
    /**
     * checkerboard
     */
    Checkerboard,
    /**
     * crosshatch
     */
    Crosshatch,
    /**
     * diamonds
     */
    Diamonds,
    /**
     * horizontal bars
     */
    HorizontalBars,
    /**
     * Slant left
     */
    SlantLeft,
    /**
     * Slant right
     */
    SlantRight,
    /**
     * square dots
     */
    SquareDots,
    /**
     * vertical bars
     */
    VerticalBars,
    /**
     * use object properties
     */
    ByObject,
    ;

    private static final PlotFillStyle[] VALUES = values();
    /**
     * Stored codes start at 0x40, so Solid is 64 and ByObject, ordinal 9, is 73.
     */
    private static final int INTERNAL_OFFSET = 0x40;

    public int getInternalValue() {
        return ordinal() + INTERNAL_OFFSET;
    }

    @Nullable
    public static PlotFillStyle fromInternal(int value) {
        // Subtracts the offset before the ordinal lookup, so 73 gives ByObject and any code below
        // 64 becomes a negative ordinal.
        return Enums.getEnumFromOrdinal(VALUES, value - INTERNAL_OFFSET);
    }

    @NotNull
    public static PlotFillStyle fromInternal(int value, @NotNull PlotFillStyle defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value - INTERNAL_OFFSET, defaultValue);
    }
}
