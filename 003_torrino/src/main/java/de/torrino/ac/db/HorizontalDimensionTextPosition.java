package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

/**
 * Where dimension text is placed horizontally, resolved from its stored ordinal.
 */
public enum HorizontalDimensionTextPosition {

    /**
     * Centered on the dimension line.
     */
    AboveLineCentered,

    /**
     * Next to the first dimension line
     */
    AboveLineNext1,

    /**
     * Next to the second dimension line
     */
    AboveLineNext2,

    /**
     * Ordinals are the stored internal values, so these constants must keep their positions.
     */
    AboveCentered1,

    AboveCentered2,

    ;

    /**
     * The default {@code HorizontalDimensionTextPosition} value.
     */
    public static final HorizontalDimensionTextPosition DEFAULT = AboveLineCentered;

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()}.
     * @param value internal value of the constant
     * @return the constant if it exists, else {@code null}
     */
    @Nullable
    public static HorizontalDimensionTextPosition fromInternal(int value) {
        // values() returns a fresh copy on each call, so this lookup allocates every time.
        return Enums.getEnumFromOrdinal(values(), value);
    }

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()} or the default value.
     * @param value internal value of the constant
     * @param defaultValue default value if the constant cannot be resolved
     * @return the constant if it exists, else the default value
     */
    @NotNull
    public static HorizontalDimensionTextPosition fromInternal(int value, @NotNull HorizontalDimensionTextPosition defaultValue) {
        // Unlike the other enums, an unknown value is reported as a warning before the default is
        // used.
        final HorizontalDimensionTextPosition result = fromInternal(value);
        if (result == null) {
            Debug.warn("Unknown enum value for HorizontalDimensionTextPosition : %0!", value);
            return defaultValue;
        } else {
            return result;
        }
    }
}
