package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Background fill modes.
 */
public enum BackgroundFill2 {
    /** No background fill. */
    NoBackground,
    /** The background is filled with the drawing background. */
    DrawingBackground,
    /** The background is defined by a variable. */
    ByVariable;

    private final static BackgroundFill2[] VALUES = values();

    /**
     * Indices outside the range return nullReplace, which may itself be null.
     */
    public static BackgroundFill2 fromIndex(int n, BackgroundFill2 nullReplace) {
        return EnumUtils.getByOrdinalOr(VALUES, n, nullReplace);
    }
}
