/*
 * Lists the fill patterns a plot style can name, and maps each to the integer stored in the file,
 * which is its ordinal plus 64. The constant order therefore fixes the stored values, and
 * reordering would misread existing files.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Fill style of a plot style
 *
 */
public enum PlotFillStyle
{
    /**
     * Solid
     */
    Solid,
    /**
     * Checkerboard
     */
    Checkerboard,
    /**
     * Crosshatch
     */
    Crosshatch,
    /**
     * Diamonds
     */
    Diamonds,
    /**
     * Horizontal Bars
     */
    HorizontalBars,
    /**
     * Slant Left
     */
    SlantLeft,
    /**
     * Slant Right
     */
    SlantRight,
    /**
     * Square Dots
     */
    SquareDots,
    /**
     * Vertical Bars
     */
    VerticalBars,
    /**
     * ByObject
     */
    ByObject,
    ;

    private static final PlotFillStyle[] VALUES = values();

    /**
     * Solid is stored as 64 and ByObject as 73; for example, fromInternal(70) subtracts 64 to get
     * ordinal 6, which is SlantRight.
     */
    private static final int INTERNAL_OFFSET = 64;

    public int getInternalValue()
    {
        return ordinal()+INTERNAL_OFFSET;
    }

    @Nullable
    public static PlotFillStyle fromInternal(int internalValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, internalValue-INTERNAL_OFFSET);
    }

    @NotNull
    public static PlotFillStyle fromInternal(int internalValue, @NotNull PlotFillStyle defaultChoice)
    {
        // Same lookup as the variant above, but with a fallback the caller supplies, so the result
        // is never null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue-INTERNAL_OFFSET, defaultChoice);
    }
}
