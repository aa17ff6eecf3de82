/*
 * Lists the ways angles can be expressed and maps stored integer ids to them by ordinal, so
 * declaration order fixes each unit's id.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Represents how angles are specified.
 */
public enum AngularUnits {
    DecimalDegrees,
    DegreesMinutesSeconds,
    Gradians,
    Radians,
    SurveyorsUnits;

    public static final AngularUnits DEFAULT = DecimalDegrees;

    /**
     * Cached once because values() builds a new array per call; for example, id 2 yields Gradians.
     */
    private static final AngularUnits[] VALUES = values();

    @Nullable
    public static AngularUnits fromInternal(final int id) {
        return Enums.getEnumFromOrdinal(VALUES, id);
    }

    @NotNull
    public static AngularUnits fromInternal(final int id, @NotNull final AngularUnits defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
