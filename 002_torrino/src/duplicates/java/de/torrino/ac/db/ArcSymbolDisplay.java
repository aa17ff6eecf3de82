/*
 * Maps stored ids to the arc-length symbol placement by ordinal (0 BeforeText, 1 AboveText, 2
 * Suppressed); the second overload takes a non-null fallback.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Describes how the ArcLengthSymbol object will display arc length dimensions.
 */
public enum ArcSymbolDisplay {
    BeforeText,
    AboveText,
    Suppressed;

    private static final ArcSymbolDisplay[] VALUES = values();

    @Nullable
    public static ArcSymbolDisplay fromInternal(final int id) {
        return Enums.getEnumFromOrdinal(VALUES, id);
    }

    @NotNull
    public static ArcSymbolDisplay fromInternal(final int id, @NotNull final ArcSymbolDisplay defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
