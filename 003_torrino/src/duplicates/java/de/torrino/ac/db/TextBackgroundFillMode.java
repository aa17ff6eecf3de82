package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Text background fill modes.
 */
public enum TextBackgroundFillMode {
    /**
     * No background.
     * Corresponds to dxf code 70 == 0.
     */
    NoBackground,
    /**
     * Background is set to the drawing's background.
     * Corresponds to dxf code 70 == 1.
     */
    DrawingBackground,
    /**
     * Background is set by variable.
     * Corresponds to dxf code 70 == 2.
     */
    ByVariable;

    /**
     * Cached once because values() returns a new array on each call.
     */
    @NotNull
    private static final TextBackgroundFillMode[] VALUES = values();

    /**
     * Tries to convert an internal value to a {@code TextBackgroundFillMode}.
     * @param value the value.
     * @return      the corresponding enum value; {@code null} if the value cannot be translated.
     */
    @Nullable
    public static TextBackgroundFillMode fromInternal(final int value) {
        // The value is the ordinal, so the declaration order must stay NoBackground,
        // DrawingBackground, ByVariable to match codes 0, 1 and 2.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Tries to convert an internal value to a {@code TextBackgroundFillMode}.
     * @param value         the value.
     * @param defaultValue  the value to be returned when no legal enum value can be found.
     * @return  the corresponding enum value or {@code defaultValue} if the value cannot be translated.
     */
    @NotNull
    public static TextBackgroundFillMode fromInternal(final int value, @NotNull final TextBackgroundFillMode defaultValue) {
        // Same mapping as above, but an out-of-range value returns the given default instead of
        // null.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
