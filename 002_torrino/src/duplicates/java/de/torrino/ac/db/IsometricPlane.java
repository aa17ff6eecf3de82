package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Isometric plane.
 *
 */
public enum IsometricPlane {

    Left,   // left isometric plane
    Top, // top isometric plane
    Right;  // right isometric plane

    private static final IsometricPlane[] VALUES = values();

    @NotNull
    public static IsometricPlane fromInternal(final int oo) {
        // Unknown codes fall back to Left, so this method never returns null.
        return Enums.getEnumFromOrdinal(VALUES, oo, Left);
    }
}
