/*
 * Line patterns whose ordinals serve as integer codes, so code 0 is Off and code 2 is Dashed.
 * Reordering constants changes what stored codes mean.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum LinePattern {
    /** Off. */
    Off,
    /** Solid. */
    Solid,
    /** Dashed. */
    Dashed,
    /** Dotted. */
    Dotted,
    /** Short-dashed. */
    ShortDashed,
    /** Medium-dashed. */
    MediumDashed,
    /** Long-dashed. */
    LongDashed,
    /** Double-short-dashed. */
    DoubleShortDashed,
    /** Double-medium-dashed. */
    DoubleMediumDashed,
    /** Double-long-dashed. */
    DoubleLongDashed,
    /** Medium-long-dashed. */
    MediumLongDashed,
    /** Sparse-dotted. */
    SparseDot;

    /**
     * Cached once, since values() builds a new array on every call.
     */
    private static final LinePattern[] VALUES = values();

    @Nullable
    public static LinePattern fromInternal(int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Uses the given fallback when the code matches no constant, so it never returns null.
     */
    @NotNull
    public static LinePattern fromInternal(int value, @NotNull LinePattern defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

}
