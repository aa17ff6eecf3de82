/*
 * Lists how fractions are stacked and maps stored integers to constants through VALUES, cached in
 * declaration order; the one-argument lookup is marked nullable, while the other falls back to the
 * given default.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Specifies the stacking of fractions.
 *
 */
public enum FractionFormat {

    Horizontal,     // stacked
    Diagonal,       // stacked slanted
    NotStacked;     // not stacked

    private static final FractionFormat[] VALUES = values();

    @Nullable
    public static FractionFormat fromInternal(final int oo) {
        return Enums.getEnumFromOrdinal(VALUES, oo);
    }

    @NotNull
    public static FractionFormat fromInternal(final int oo, @NotNull final FractionFormat defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, oo, defaultValue);
    }
}
