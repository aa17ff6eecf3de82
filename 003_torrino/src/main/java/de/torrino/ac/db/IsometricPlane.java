package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Isometric view direction, aka Isoplane.
 */
public enum IsometricPlane {

    /**
     * Left isometric plane
     */
    Left,

    /**
     * Top isometric plane
     */
    Top,

    /**
     * Right isometric plane
     */
    Right,

    /**
     * Ordinals are the stored values, so the order Left, Top, Right must stay as it is.
     */
    ;

    private static final IsometricPlane[] VALUES = values();

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()}.
     * @param value internal value of the constant
     * @return the constant.
     * If the {@code value} can't be resolved, {@link #Left} is returned.
     */
    @NotNull
    public static IsometricPlane fromInternal(int value) {
        // Unresolvable values give Left and never null.
        return Enums.getEnumFromOrdinal(VALUES, value, Left);
    }
}
