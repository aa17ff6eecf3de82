/*
 * Names how dimension text and its line behave when the text moves, defaulting to Together, and
 * converts stored integers back to constants through the Enums helper over the cached VALUES
 * array.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enum describing the behavior when the dimension text is moved.
 */
public enum DimensionTextMovementRules {
    /**
     * Reordering these constants reorders VALUES, which both lookups hand to the helper.
     */
    Together, AddLeader, Freely;

    public static final DimensionTextMovementRules DEFAULT = Together;

    private static final DimensionTextMovementRules[] VALUES = DimensionTextMovementRules.values();

    @Nullable
    public static DimensionTextMovementRules fromInternal(int i) {
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @NotNull
    public static DimensionTextMovementRules fromInternal(int i, @NotNull DimensionTextMovementRules defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }
}
