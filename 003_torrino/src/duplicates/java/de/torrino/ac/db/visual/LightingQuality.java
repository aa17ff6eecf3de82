/*
 * Turns a stored integer into a lighting quality by declaration position, so fromInternal(3) gives
 * PerPixel; inserting or reordering constants shifts stored values.
 */
package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration class for how objects in viewport are lit.
 */
public enum LightingQuality {
    None,
    PerFace,
    PerVertex,
    PerPixel,
    ;

    private static final LightingQuality[] VALUES = values();

    /**
     * May yield null, per its annotation; use the overload with a default when a value is
     * required.
     */
    @Nullable
    public static LightingQuality fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static LightingQuality fromInternal(int value, @NotNull LightingQuality defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
