package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Background fill modes.
 */
public enum TextBackgroundFillMode {
    /** No background fill. */
    NoBackground,
    /** The background is filled with the drawing background. */
    DrawingBackground,
    /** The background is defined by a variable. */
    ByVariable;

    /**
     * Cached because values() returns a new array on each call. fromIndex maps by ordinal, so
     * reordering the constants changes how stored indices are read.
     */
    private final static TextBackgroundFillMode[] VALUES = values();

    /**
     * Indices outside the range return nullReplace, which may itself be null.
     */
    public static TextBackgroundFillMode fromIndex(int n, TextBackgroundFillMode nullReplace) {
        return EnumUtils.getByOrdinalOr(VALUES, n, nullReplace);
    }
}
