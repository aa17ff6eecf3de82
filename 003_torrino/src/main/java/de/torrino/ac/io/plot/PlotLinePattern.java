/*
 * Lists the 32 line patterns a plot style can store, each identified in the file by its ordinal.
 * Patterns that have a counterpart are linked to a LinePattern constant. The rest, including every
 * Iso pattern and ByObject, have none.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.LinePattern;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line pattern of a plot style
 *
 */
public enum PlotLinePattern
{
    /**
     * Stored as 0. The constant order sets every stored value, so inserting or moving a constant
     * changes how existing files are read.
     */
    Solid(LinePattern.Solid),
    Dash(LinePattern.Dashed),
    Dot(LinePattern.Dotted),
    DashDot,
    ShortDash(LinePattern.ShortDashed),
    MediumDash(LinePattern.ShortDashed),
    LongDash(LinePattern.LongDashed),
    DoubleShortDash(LinePattern.DoubleShortDashed),
    DoubleMediumDash(LinePattern.DoubleMediumDashed),
    DoubleLongDash(LinePattern.DoubleLongDashed),
    MediumLongDash(LinePattern.MediumLongDashed),
    MediumShortShortDash,
    LongShortDash,
    LongDashDotDot,
    LongDashDot,
    MediumDashDotShortDashDot,
    SparseDot(LinePattern.SparseDot),
    IsoDash,
    IsoDashSpace,
    IsoLongDashDot,
    IsoLongDashDoubleDot,
    IsoLongDashTripleDot,
    IsoDot,
    IsoLongDashShortDash,
    IsoLongDashDoubleShortDash,
    IsoDashDot,
    IsoDoubleDashDot,
    IsoDashDoubleDot,
    IsoDoubleDashDoubleDot,
    IsoDashTripleDot,
    IsoDoubleDashTripleDot,
    /**
     * Stored as 31; this is the fallback CTBFile passes when converting the linetype entry.
     */
    ByObject,
    ;


    /**
     * null for every pattern built through the no-argument constructor.
     */
    @Nullable
    private final LinePattern equivalentLinePattern;

    private static final PlotLinePattern[] VALUES = values();

    PlotLinePattern(@Nullable LinePattern equivalentLinePattern)
    {
        this.equivalentLinePattern = equivalentLinePattern;
    }

    PlotLinePattern()
    {
        this(null);
    }

    @Nullable
    public LinePattern getEquivalentStandardLinePattern()
    {
        return equivalentLinePattern;
    }

    @Nullable
    public static PlotLinePattern fromInternal(int internalValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static PlotLinePattern fromInternal(int internalValue, @NotNull PlotLinePattern defaultChoice)
    {
        // The stored value is the ordinal, so 4 yields ShortDash and 16 yields SparseDot; other
        // values resolve through the caller's default.
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultChoice);
    }
}
