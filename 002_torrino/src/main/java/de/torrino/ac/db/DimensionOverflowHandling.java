package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Indicates how dimension handling should be done when measurements overflow.
 */
public enum DimensionOverflowHandling {
    /**
     * Text and/or arrows are placed outside of the extension lines.
     */
    Outside,
    /**
     * Arrows are moved outside extension lines first.
     */
    ArrowsFirst,
    /**
     * Text is moved outside extension lines first.
     */
    TextFirst,
    /**
     * Text and arrows are moved outside the extension lines according to best fit.
     */
    BestFit;
    /**
     * The default value for overflow handling.
     */
    public static final DimensionOverflowHandling DEFAULT = BestFit;

    /**
     * Cached once, because values() returns a fresh array on every call.
     */
    private static final DimensionOverflowHandling[] VALUES = values();

    @Nullable
    public static DimensionOverflowHandling fromInternal(int jst)
    {
        // The internal value is the ordinal, so reordering the constants changes decoding. The
        // result is null for values without a constant.
        return Enums.getEnumFromOrdinal(VALUES, jst);
    }

    @NotNull
    public static DimensionOverflowHandling fromInternal(int jst, @NotNull DimensionOverflowHandling alt)
    {
        // Returns alt instead of null for values without a matching constant.
        return Enums.getEnumFromOrdinal(VALUES, jst, alt);
    }

}
