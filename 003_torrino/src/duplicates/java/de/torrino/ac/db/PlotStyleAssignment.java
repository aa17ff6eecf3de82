package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * How to use Plot Style (via AcColor)
 */
public enum PlotStyleAssignment {
    /** The plot style is derived by layer color and linetype. */
    ByLayer,

    /** The plot style is derived by entity color and linetype. */
    ByBlock,

    /** The plot style is derived from the Plot Style Dictionary
     * (no color dependencies).
     */
    DictionaryDefault,

    /** The plot style is derived by AciColorIndex (explicitly given). */
    Explicit;

    /**
     * The values are cached once, since each call to values() returns a new array copy.
     */
    private static final PlotStyleAssignment[] VALUES = values();

    /***
     * Let {@link Enums} decide what instance to return.
     *
     * @param value The internal representation of the Enum.
     * @return The corresponding enum representation or <code>null</code> if the value does not match.
     */
    @Nullable
    public static PlotStyleAssignment fromInternal(int value) {
        // The value is taken as an ordinal: 0 is ByLayer, 1 ByBlock, 2 DictionaryDefault and 3
        // Explicit. Reordering the constants changes this mapping.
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
    public static PlotStyleAssignment fromInternal(int value, @NotNull PlotStyleAssignment defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
