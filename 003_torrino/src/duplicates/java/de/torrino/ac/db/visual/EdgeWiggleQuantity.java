package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration for wiggle quantity.
 */
public enum EdgeWiggleQuantity {
    /** No wiggle */
    None,
    /** Low amount of wiggle */
    Low,
    /** Medium amount of wiggle */
    Medium,
    /** High amount of wiggle */
    High,
    /**
     * Stored values are ordinals from None at 0 to High at 3. Reordering constants would change
     * how existing data decodes.
     */
    ;

    private static final EdgeWiggleQuantity[] VALUES = values();

    @Nullable
    public static EdgeWiggleQuantity fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static EdgeWiggleQuantity fromInternal(int value, @NotNull EdgeWiggleQuantity defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
