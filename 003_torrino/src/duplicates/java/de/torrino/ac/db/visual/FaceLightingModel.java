/*
 * Maps a stored integer to a face lighting model by declaration position, so fromInternal(2) gives
 * Phong; reordering constants changes what stored values mean.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration class for face lighting model
 */
public enum FaceLightingModel {
    Invisible,
    Visible,
    Phong,
    Gooch,
    ;

    /**
     * Cached once, since values() returns a fresh copy on each call.
     */
    private static final FaceLightingModel[] VALUES = values();

    @Nullable
    public static FaceLightingModel fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static FaceLightingModel fromInternal(int value, @NotNull FaceLightingModel defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
