package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum DimensionTextMovement {
    /**
     * DIMTMOVE code 0: the dimension line moves with the custom text
     */
    MoveLineWithText(/* DIMTMOVE=0 */),

    /**
     * DIMTMOVE code 1: adds a leader when the text is moved
     */
    AddLeader(/* DIMTMOVE=1 */),

    /**
     * DIMTMOVE code 2: allow text to move freely, no leader, no relocation of the dimension line
     */
    MoveFreely(/* DIMTMOVE=2 */),
    ;

    /**
     * Lookups go by ordinal, so declaration order must match DIMTMOVE codes 0 to 2. Reordering or
     * inserting constants changes how every stored code decodes.
     */
    private static final DimensionTextMovement[] VALUES = values();

    @Nullable
    public static DimensionTextMovement fromInternal(int internal) {
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static DimensionTextMovement fromInternal(int internal, @NotNull DimensionTextMovement dflt) {
        return Enums.getEnumFromOrdinal(VALUES, internal, dflt);
    }
}
