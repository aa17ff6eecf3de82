/*
 * Lists the two block scaling modes and maps stored ordinal numbers back to them through a cached
 * values array.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Possible block scalings.
 */
public enum BlockScalability {
    Unrestricted,
    UniformOnly;

    public static final BlockScalability[] VALUES = values();

    /**
     * May return null; use the overload below when a fallback value is wanted instead.
     */
    @Nullable
    public static BlockScalability fromInternal(int ordinal) {
        return Enums.getEnumFromOrdinal(VALUES, ordinal);
    }

    @NotNull
    public static BlockScalability fromInternal(int ordinal, @NotNull BlockScalability defaultScalability) {
        return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultScalability);
    }
}
