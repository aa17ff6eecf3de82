package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * DIMTMOVE value 0-2, describes the rules that are used to move dimension text when both text and dimension line needs to be moved.
 */
public enum DimensionTextMovementRules {
    /**
     * DIMTMOVE value 0, text and dimension line move together.
     */
    Together(/* DIMTMOVE=0 */),
    /**
     * DIMTMOVE value 1, a leader is added when the text is moved
     */
    AddLeader(/* DIMTMOVE=1 */),
    /**
     * DIMTMOVE value 2, text can be moved without any restrictions
     */
    Freely(/* DIMTMOVE=2 */),
    ;

    /** The default value. */
    public static final DimensionTextMovementRules DEFAULT = Together;

    /**
     * Lookups go by ordinal, so Together, AddLeader and Freely must keep positions 0, 1 and 2 to
     * match the DIMTMOVE codes.
     */
    private static final DimensionTextMovementRules[] VALUES = values();

    @Nullable
    public static DimensionTextMovementRules fromInternal(int internal) {
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static DimensionTextMovementRules fromInternal(int internal, @NotNull DimensionTextMovementRules dflt) {
        return Enums.getEnumFromOrdinal(VALUES, internal, dflt);
    }
}
