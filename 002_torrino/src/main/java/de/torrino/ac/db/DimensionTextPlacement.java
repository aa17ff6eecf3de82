package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * DIMTAD value, describes the vertical position of dimension text<br>
 * DIMTAD = 0 : The text is centered to the dimension line<br>
 * DIMTAD = 1 : The text is positioned above the dimension line. The distance from the dimension origin to the baseline of the text is by the SPACEDIM setting
 */
public enum DimensionTextPlacement {
    ByVerticalPlacement(/* DIMTAD=0 */),
    AboveDimensionLine(/* DIMTAD=1 */),
    ;

    /** The default value. */
    public static final DimensionTextPlacement DEFAULT = ByVerticalPlacement;

    /**
     * Lookups go by ordinal: ByVerticalPlacement must stay first (DIMTAD 0) and AboveDimensionLine
     * second (DIMTAD 1). No other code has a constant of its own.
     */
    private static final DimensionTextPlacement[] VALUES = values();

    @Nullable
    public static DimensionTextPlacement fromInternal(int internal) {
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static DimensionTextPlacement fromInternal(int internal, @NotNull DimensionTextPlacement dflt) {
        return Enums.getEnumFromOrdinal(VALUES, internal, dflt);
    }
}
