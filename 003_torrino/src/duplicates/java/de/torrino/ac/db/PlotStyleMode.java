package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * The plot style mode.
 *
 */
public enum PlotStyleMode {
    /** The object uses a named Plot Style. */
    Named,
    /** The object uses a color dependent Plot Style. */
    Color;
    /**
     * The values are cached once, since each call to values() returns a new array copy.
     */
    private static final PlotStyleMode[] VALUES = values();

    /***
     * Let {@link Enums} decide what instance to return.
     *
     * @param value The internal representation of the Enum.
     * @return The corresponding enum representation or <code>null</code> if the value does not match.
     */
    @Nullable
    public static PlotStyleMode fromInternal(int value) {
        // The value is taken as an ordinal, so 0 is Named and 1 is Color, and reordering the
        // constants changes this mapping.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /***
     * Let {@link Enums} decide what instance to return.
     *
     * @param value        The internal representation of the Enum.
     * @param defaultValue The default value to return if <code>value</code> does not match.
     * @return The corresponding enum representation or <code>defaultValue</code>
     * if the value does not match.
     */
    @NotNull
    public static PlotStyleMode fromInternal(int value, @NotNull PlotStyleMode defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
