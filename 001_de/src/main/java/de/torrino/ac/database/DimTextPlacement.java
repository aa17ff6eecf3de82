package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Enumeration defining how to place the arrow lines when dimension
 * lines is set outside the extension lines.
 */
public enum DimTextPlacement {
/** Place both arrows outside extension lines. */
    Outside,
/** Place first arrow outside, second arrow inside, move text to outside. */
    ArrowsFirst,
/** Place text outside, move first arrow, then second arrow to outside. */
    TextFirst,
/** Move arrows and text alternating outside depending on available space. */
    BestFit;

/** Default value. */
    public static final DimTextPlacement DEFAULT = BestFit;

    /**
     * Cached once because values() returns a new array on each call.
     */
    private static final DimTextPlacement[] VALUES = values();
    
    /**
     * Get the value for a specific index.
     * @param index the index of the requested value
     * @param fallback the fallback value
     * @return the value, <var>fallback</var> if the index is invalid.
     */
    public static DimTextPlacement fromIndex(int index, DimTextPlacement fallback) {
        // Any index outside 0..3, negative included, yields the fallback.
        return EnumUtils.getByOrdinalOr(VALUES, index, fallback);
    }
}
