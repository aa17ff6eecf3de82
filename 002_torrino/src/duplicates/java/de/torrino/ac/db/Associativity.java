/*
 * Maps stored ids to dimension associativity by ordinal (0 Exploded, 1 NonAssociative, 2
 * Associative), so reordering the constants changes how stored values are read.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Describes the associative behavior for the dimension.
 */
public enum Associativity {
    Exploded,
    NonAssociative,
    Associative;

    private static final Associativity[] VALUES = values();

    @Nullable
    public static Associativity fromInternal(final int id) {
        return Enums.getEnumFromOrdinal(VALUES, id);
    }

    @NotNull
    public static Associativity fromInternal(final int id, @NotNull final Associativity defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
