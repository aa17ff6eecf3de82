package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Unit modes used by UNITMODE system variable.
 * <br>
 *
 */
public enum UnitMode {
    /**
     * Units are displayed in report format.
     */
    Report,

    /**
     * Units are displayed in input format.
     */
    Input;


    /**
     * Cached since values() creates a new array on each call.
     */
    private static final UnitMode[] VALUES = values();

    /**
     * Maps the ordinal, 0 for Report and 1 for Input.
     */
    public static UnitMode fromInternal(final short value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Same as above, but falls back to the given mode for an ordinal without a constant.
     */
    public static UnitMode fromInternal(final short value, @NotNull final UnitMode unitMode) {
        return Enums.getEnumFromOrdinal(VALUES, value, unitMode);
    }
}
