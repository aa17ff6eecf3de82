/*
 * Names the strategies for crowded extension lines, with BestFit as DEFAULT, and turns a stored
 * integer back into a constant through the Enums helper over the cached VALUES array.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Defines the behavior when there's not enough space between extension lines.
 */
public enum DimensionOverflowHandling {
    Outside, ArrowsFirst, TextFirst, BestFit;

    public static final DimensionOverflowHandling DEFAULT = BestFit;

    /**
     * Cached once because values() builds a new array on every call; it holds the constants in
     * declaration order.
     */
    private static final DimensionOverflowHandling[] VALUES = DimensionOverflowHandling.values();

    @Nullable
    public static DimensionOverflowHandling fromInternal(int i) {
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @NotNull
    public static DimensionOverflowHandling fromInternal(int i, @NotNull DimensionOverflowHandling defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }
}
