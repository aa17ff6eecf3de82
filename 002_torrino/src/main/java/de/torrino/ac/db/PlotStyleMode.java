package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The type of plot style mode.
 */
public enum PlotStyleMode {

    /**
     * {@code 0} -- A named print style provides predefined styles. Similar to layers, named print styles can include
     * properties such as a color and line weight that objects assume when plotted. Some named styles dictate that
     * objects plot using the underlying layer properties, while other named styles override them.
     */
    Named,

    /**
     * {@code 1} -- The color dependent print style provides specific properties for each plotted color.
     *
     * @see  AcDbColor
     */
    Color;


    /**
     * Internal, performance-saving cache of all values.
     */
    private static final PlotStyleMode[] VALUES = values();

    //------------------------------------------------------------
    // INTERNAL API

    /**
     * Returns the plot style mode associated with the given internal (AutoCAD) value.
     *
     * @param psm the internal representation
     * @return the plot style mode, or {@code null}
     */
    @Nullable
    public static PlotStyleMode fromInternal(int psm) {
        // The ordinal is the internal value: 0 is Named and 1 is Color, so reordering the
        // constants changes how files are decoded. Other values give null.
        return Enums.getEnumFromOrdinal(VALUES, psm);
    }

    /**
     * Returns the plot style mode associated with the given internal (AutoCAD) value.
     *
     * @param psm      the internal representation
     * @param fallback the value to return if {@code psm} is not found
     * @return the plot style mode, never {@code null}
     */
    @NotNull
    public static PlotStyleMode fromInternal(int psm, @NotNull PlotStyleMode fallback) {
        // Out of range values return the given fallback, so the result is never null.
        return Enums.getEnumFromOrdinal(VALUES, psm, fallback);
    }

}
