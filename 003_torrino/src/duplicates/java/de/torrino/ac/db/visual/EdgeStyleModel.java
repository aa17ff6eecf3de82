package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration class for edge style model.
 */
public enum EdgeStyleModel {
    /** Don't display edges of model */
    NoEdges,
    /** Draw edges uniformly */
    IsoLines,
    /** Draw edges between faces with different colors */
    FacetEdges,
    /**
     * Stored values are ordinals: NoEdges is 0, IsoLines 1 and FacetEdges 2. New constants may
     * only be appended.
     */
    ;

    private static final EdgeStyleModel[] VALUES = values();

    @Nullable
    public static EdgeStyleModel fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static EdgeStyleModel fromInternal(int value, @NotNull EdgeStyleModel defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
