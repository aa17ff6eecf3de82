/*
 * Links each plot-style line join to its counterpart in JoinStyle, or to null where none exists.
 * It also turns stored integer ordinals back into constants through a table of all values.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.JoinStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line join styles used in plot styles.
 */
public enum PlotLineJoin {

    Miter,
    Bevel( JoinStyle.Flat ),
    Round( JoinStyle.Round ),
    Angle( JoinStyle.Angle ),
    Unknown,
    ByObject,
    ;

    private final @Nullable JoinStyle   equivalentLineJoin;

    PlotLineJoin( final @Nullable JoinStyle _equivalentLineJoin )
    {
        equivalentLineJoin = _equivalentLineJoin;
    }

    PlotLineJoin()
    {
        this( null );
    }

    public @Nullable JoinStyle getEquivalentStandardLineJoin()
    {
        return equivalentLineJoin;
    }

    /**
     * Cached once for the ordinal lookups below. Decoding depends on declaration order, so
     * inserting or reordering constants changes what stored numbers mean.
     */
    private static final PlotLineJoin[] VALUES = values();

    public static @Nullable PlotLineJoin fromInternal( final int _ordinal )
    {
        return Enums.getEnumFromOrdinal( VALUES, _ordinal );
    }

    public static @NotNull PlotLineJoin fromInternal( final int _ordinal, final @NotNull PlotLineJoin _defaultValue )
    {
        return Enums.getEnumFromOrdinal( VALUES, _ordinal, _defaultValue );
    }

}
