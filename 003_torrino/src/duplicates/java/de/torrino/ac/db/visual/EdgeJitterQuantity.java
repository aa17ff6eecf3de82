package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration class for quantity of edge jitter: From no jitter to high jitter.
 */
public enum EdgeJitterQuantity {
    /** No jitter */
    None,
    /** Low quantity jitter */
    Low,
    /** Medium quantity jitter */
    Medium,
    /** High quantity jitter */
    High,
    ;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final EdgeJitterQuantity[] VALUES = values();

    /**
     * Stored values are ordinals, so constants may only be appended. The result may be null; use
     * the overload with a default to avoid that.
     */
    @Nullable
    public static EdgeJitterQuantity fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static EdgeJitterQuantity fromInternal(int value, @NotNull EdgeJitterQuantity defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
