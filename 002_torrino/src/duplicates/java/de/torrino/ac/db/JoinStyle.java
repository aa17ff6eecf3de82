/*
 * Lists line join styles and maps stored integers to constants; VALUES is a public Indexable view
 * over the declaration-order array, so reordering constants changes both the lookup and what
 * callers see.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;

/**
 * Join style enumeration.
 *
 */
public enum JoinStyle {

    None,
    Round,
    Angle,
    Flat;

    public static final Indexable<JoinStyle> VALUES = Indexable.viewArray(values());

    @Nullable
    public static JoinStyle fromInternal(final int oo) {
        return Enums.getEnumFromOrdinal(VALUES, oo);
    }

    @NotNull
    public static JoinStyle fromInternal(final int oo, @NotNull final JoinStyle defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, oo, defaultValue);
    }
}
