/*
 * Lists the line join choices a plot style stores, identified in the file by ordinal from Miter at
 * 0 to ByObject at 5. Each choice is linked to a JoinStyle counterpart where one exists.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.JoinStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line join of a plot style
 *
 */
public enum PlotLineJoin
{
    /**
     * Miter
     */
    Miter,
    /**
     * Bevel
     */
    Bevel(JoinStyle.Flat),
    /**
     * Round
     */
    Round(JoinStyle.Round),
    /**
     * Angle
     */
    Angle(JoinStyle.Angle),
    /**
     * unknown
     */
    Unknown,
    /**
     * ByObject
     */
    ByObject,
    ;

    /**
     * null for Miter, Unknown and ByObject; Bevel maps to JoinStyle.Flat rather than to a constant
     * of the same name.
     */
    @Nullable
    private final JoinStyle equivalentLineJoin;

    private static final PlotLineJoin[] VALUES = values();

    PlotLineJoin(@Nullable JoinStyle equivalentLineJoin)
    {
        this.equivalentLineJoin = equivalentLineJoin;
    }

    PlotLineJoin()
    {
        this(null);
    }

    @Nullable
    public JoinStyle getEquivalentStandardLineJoin()
    {
        return equivalentLineJoin;
    }

    @Nullable
    public static PlotLineJoin fromInternal(int internalValue)
    {
        // The stored value is used directly as the ordinal, so 1 yields Bevel and 5 yields
        // ByObject.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static PlotLineJoin fromInternal(int internalValue, @NotNull PlotLineJoin defaultChoice)
    {
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultChoice);
    }
}
