/*
 * Lists the line cap choices a plot style stores, with the stored integer being the ordinal, and
 * links each to the matching LineCaps constant where one exists.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.LineCaps;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line caps of a plot style
 *
 */
public enum PlotLineCaps
{
    /**
     * Flat
     */
    Flat(LineCaps.Flat),
    /**
     * Square
     */
    Square(LineCaps.Square),
    /**
     * Round
     */
    Round(LineCaps.Round),
    /**
     * Angle
     */
    Angle(LineCaps.Angle),
    /**
     * ByObject
     */
    ByObject,
    ;

    /**
     * null for ByObject, which is built through the no-argument constructor.
     */
    @Nullable
    private final LineCaps equivalentLineCaps;

    private static final PlotLineCaps[] VALUES = values();

    PlotLineCaps(@Nullable LineCaps equivalentLineCaps)
    {
        this.equivalentLineCaps = equivalentLineCaps;
    }

    PlotLineCaps()
    {
        this(null);
    }

    @Nullable
    public LineCaps getEquivalentStandardLineCaps()
    {
        return equivalentLineCaps;
    }

    @Nullable
    public static PlotLineCaps fromInternal(int internalValue)
    {
        // The stored value is the ordinal itself, so 2 yields Round and 4 yields ByObject; the
        // constant order must therefore stay as it is.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static PlotLineCaps fromInternal(int internalValue, @NotNull PlotLineCaps defaultChoice)
    {
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultChoice);
    }
}
