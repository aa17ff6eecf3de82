/*
 * Lists the unit kinds of a data value; the ordinal is the stored integer, which fromInternal
 * reads and DataValue writes as group 94.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Unit types of a data value.
 */
public enum DataUnitType {
    None,
    Distance,
    Angle,
    Area,
    Volume,
    ;

    @Nullable
    public static DataUnitType fromInternal(int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static DataUnitType fromInternal(int value, @NotNull DataUnitType def) {
        return Enums.getEnumFromOrdinal(VALUES, value, def);
    }

    private static final DataUnitType[] VALUES = values();
}
