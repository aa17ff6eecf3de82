package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Horizontal or vertical orientation.
 */
public enum Orientation {

    /**
     * Horizontal orientation.
     */
    Horizontal,

    /**
     * Vertical orientation.
     */
    Vertical;

    /**
     * Cached once so each lookup does not clone the array that values() returns.
     */
    private static final Orientation[] VALUES = values();

    /**
     * Converts an index to the corresponding value, using a default for out-of-bounds indexes.
     *
     * @param i            The ordinal value
     * @param defaultValue The value to use for out-of-bounds indexes
     *
     * @return A value from this enumeration
     *
     * @see #ordinal()
     */
    public static Orientation fromIndex(int i, Orientation defaultValue)
    { return EnumUtils.getByOrdinalOr(VALUES, i, defaultValue); }
}
