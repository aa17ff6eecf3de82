package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enumeration type for face color mode
 */
public enum FaceColorMode {
    /** Do not apply face color */
    NoColor,
    /** Apply face color to object. */
    ObjectColor,
    /** Apply face color to background. */
    BackgroundColor,
    /** Apply the custom face color. */
    CustomColor,
    /** Apply a single color to entire object. */
    MonoColor,
    /** Tint existing colors with the object color. */
    Tinted,
    /** Desaturate existing colors according to the object color. */
    Desaturated,
    /**
     * Stored values are ordinals, for example Tinted is 5. New modes go after Desaturated, so
     * existing values keep their meaning.
     */
    ;

    private static final FaceColorMode[] VALUES = values();

    @Nullable
    public static FaceColorMode fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static FaceColorMode fromInternal(int value, @NotNull FaceColorMode defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
