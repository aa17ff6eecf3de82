package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The type of plot style assignment.
 */
public enum PlotStyleAssignment {

    /**
     * {@code 0} -- The plot style assignment is made ByLayer.
     */
    ByLayer,

    /**
     * {@code 1} - The plot style assignment is made ByBlock.
     */
    ByBlock,

    /**
     * {@code 2} -- The plot style assignment is made according to a default provided by the dictionary.
     */
    DictionaryDefault,

    /**
     * {@code 3} -- A specific plot style is assigned.
     */
    Explicit;

    /**
     * Internal, performance-saving cache of all values.
     */
    private static final PlotStyleAssignment[] VALUES = values();

    //------------------------------------------------------------
    // INTERNAL API

    /**
     * Returns the plot style assignment type associated with the given internal (AutoCAD) value.
     *
     * @param value the internal representation
     * @return the plot style assignment type, or {@code null}
     */
    @Nullable
    public static PlotStyleAssignment fromInternal(int value) {
        // The ordinal is the internal value, so the constant order must stay ByLayer, ByBlock,
        // DictionaryDefault, Explicit; for example 2 maps to DictionaryDefault. Values outside
        // 0..3 give null.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the plot style assignment type associated with the given internal (AutoCAD) value.
     *
     * @param value    the internal representation
     * @param fallback the value to return if {@code value} is not found
     * @return the plot style assignment type, never {@code null}
     */
    @NotNull
    public static PlotStyleAssignment fromInternal(int value, @NotNull PlotStyleAssignment fallback) {
        // Same ordinal mapping, but out of range values such as -1 or 4 return the fallback
        // instead of null.
        return Enums.getEnumFromOrdinal(VALUES, value, fallback);
    }

}
