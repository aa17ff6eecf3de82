package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * How stacked fractions in formatted text are laid out, resolved from their stored ordinal.
 */
public enum FractionFormat {

    /**
     * Horizontal stacking of fractions
     */
    Horizontal,

    /**
     * Diagonal stacking of fractions
     */
    Diagonal,

    /**
     * Not stacked at all
     */
    NotStacked,

    /**
     * Constant order is significant: ordinals are the stored internal values, so new constants go
     * at the end only.
     */
    ;

    /**
     * Cached once so that each lookup avoids a fresh array copy from values().
     */
    private static final FractionFormat[] VALUES = values();

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()}.
     * @param value internal value of the constant
     * @return the constant if it exists, else {@code null}
     */
    @Nullable
    public static FractionFormat fromInternal(int value) {
        // Out-of-range values, including negative ones, produce null instead of an exception.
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
    public static FractionFormat fromInternal(int value, @NotNull FractionFormat defaultValue) {
        // An unknown ordinal silently falls back to the given default.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
