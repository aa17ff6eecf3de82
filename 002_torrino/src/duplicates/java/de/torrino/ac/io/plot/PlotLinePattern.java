/*
 * Links each plot-style line pattern to a standard LinePattern where one is given, and to null for
 * the rest, such as DashDot and the Iso patterns. Stored ordinals are decoded through a cached
 * values table.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.LinePattern;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line patterns used in plot styles.
 */
public enum PlotLinePattern {

    Solid(          LinePattern.Solid ),
    Dash(           LinePattern.Dashed ),
    Dot(            LinePattern.Dotted ),
    DashDot,
    ShortDash(      LinePattern.ShortDashed ),
    /**
     * Shares ShortDashed with ShortDash, so the mapping to LinePattern cannot be reversed uniquely
     * for these two constants.
     */
    MediumDash(     LinePattern.ShortDashed ),
    LongDash(       LinePattern.LongDashed ),
    DoubleShortDash(        LinePattern.DoubleShortDashed ),
    DoubleMediumDash(       LinePattern.DoubleMediumDashed ),
    DoubleLongDash(         LinePattern.DoubleLongDashed ),
    MediumLongDash(         LinePattern.MediumLongDashed ),
    MediumShortShortDash,
    LongShortDash,
    LongDashDotDot,
    LongDashDot,
    MediumDashDotShortDashDot,
    SparseDot(      LinePattern.SparseDot ),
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
     * Kept last, since fromInternal decodes stored integers by position and the ordinals of
     * earlier constants must not shift.
     */
    ByObject,
    ;

    private final @Nullable LinePattern equivalentLinePattern;

    PlotLinePattern( final @Nullable LinePattern _equivalentLinePattern )
    {
        equivalentLinePattern = _equivalentLinePattern;
    }

    PlotLinePattern()
    {
        this( null );
    }

    public @Nullable LinePattern getEquivalentStandardLinePattern()
    {
        return equivalentLinePattern;
    }

    private static final PlotLinePattern[] VALUES = values();

    public static @Nullable PlotLinePattern fromInternal( final int _ordinal )
    {
        return Enums.getEnumFromOrdinal( VALUES, _ordinal );
    }

    /**
     * Same lookup as the one-argument form, but the caller supplies the constant to use when the
     * ordinal finds none, so the result is annotated not null.
     */
    public static @NotNull PlotLinePattern fromInternal( final int _ordinal, final @NotNull PlotLinePattern _defaultValue )
    {
        return Enums.getEnumFromOrdinal( VALUES, _ordinal, _defaultValue );
    }

}
