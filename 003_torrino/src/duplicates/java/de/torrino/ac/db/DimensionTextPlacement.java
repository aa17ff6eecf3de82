/*
 * Names where dimension text goes after a small move, defaulting to ByVerticalPlacement, and
 * converts stored integers back to constants through the Enums helper over the cached VALUES
 * array.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Defines the placement of dimension text when dimension text is moved
 * only a little.
 */
public enum DimensionTextPlacement {
    ByVerticalPlacement, AboveDimensionLine;

    public static final DimensionTextPlacement DEFAULT = ByVerticalPlacement;

    private static final DimensionTextPlacement[] VALUES = DimensionTextPlacement.values();

    @Nullable
    public static DimensionTextPlacement fromInternal(int i) {
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @NotNull
    public static DimensionTextPlacement fromInternal(int i, @NotNull DimensionTextPlacement defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }
}
