/*
 * Maps an internal integer to a snap style by position in VALUES, with Standard passed as the
 * fallback.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;

/**
 * The snap styles.
 */
public enum SnapStyle {
    Standard,
    Isometric;

    private static final SnapStyle[] VALUES = values();

    @NotNull
    public static SnapStyle fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value, Standard);
    }
}
