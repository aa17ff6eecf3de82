package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Horizontal text directions.
 */
public enum TextDirection {
    /**
     * Standard horizontal mode; left to right.
     */
    LeftToRight,

    /**
     * Right to left horizontal mode; the way Arabic, Hebrew and other RTL alphabets are written.
     */
    RightToLeft;

    /**
     * Cached once because values() returns a new array on each call.
     */
    @NotNull
    private static final TextDirection[] VALUES = values();

    /**
     * Tries to convert an internal value to a {@code TextDirection}.
     * @param value         the value.
     * @return              the corresponding enum value; {@code null} if the value cannot be translated.
     */
    @Nullable
    public static TextDirection fromInternal(final int value) {
        // Ordinal mapping: 0 is LeftToRight and 1 is RightToLeft; any other value returns null.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Tries to convert an internal value to a {@code TextDirection}.
     * @param value                 the value.
     * @param defaultDirection      the direction to be returned when no legal enum value can be found.
     * @return  the corresponding enum value or {@code defaultDirection} if the value cannot be translated.
     */
    @NotNull
    public static TextDirection fromInternal(final int value, @NotNull final TextDirection defaultDirection) {
        // Same mapping as above, but an out-of-range value returns the given default instead of
        // null.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultDirection);
    }
}
