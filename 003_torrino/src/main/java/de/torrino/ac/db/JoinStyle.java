package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * How segments are joined at vertices, resolved from their stored ordinal.
 */
public enum JoinStyle {

    /**
     * No joints
     */
    None,

    /**
     * Joint is (an arc of) a circle
     */
    Round,

    /**
     * Joint is a kink
     */
    Angle,

    /**
     * Joint is a straight line
     */
    Flat,

    /**
     * Ordinals are the internal values, so new constants go at the end only.
     */
    ;

    /**
     * Cached so lookups do not copy the array returned by values().
     */
    private static final JoinStyle[] VALUES = values();

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()}.
     * @param value internal value of the constant
     * @return the constant if it exists, else {@code null}
     */
    @Nullable
    public static JoinStyle fromInternal(int value) {
        // Returns null for out-of-range values.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()} or the default value.
     * @param value internal value of the constant
     * @param defaultValue default value if the constant cannot be resolved
     * @return the constant if it exists, else the default value
     */
    @NotNull
    public static JoinStyle fromInternal(int value, @NotNull JoinStyle defaultValue) {
        // Falls back to the caller's default instead of returning null.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
