package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Enumeration defining the vertical placement of dimension text.
 */
public enum DimTextVerticalPlacement {
/** Places text according to vertical position specified by DIMTVP. */
    ByVerticalPlacement,
/** Place text above dimension line. */
    AboveDimensionLine;

/** Default value. */
    public static final DimTextVerticalPlacement DEFAULT = ByVerticalPlacement;

    /**
     * Order matters because the index read back through fromIndex is the ordinal that was written.
     */
    private static final DimTextVerticalPlacement[] VALUES = values();

    /**
     * Get the value for a specific index.
     * @param index the index of the requested value
     * @param fallback the fallback value
     * @return the value, <var>fallback</var> if the index is invalid.
     */
    public static DimTextVerticalPlacement fromIndex(int index, DimTextVerticalPlacement fallback) {
        // Only 0 and 1 are valid; every other index returns the fallback.
        return EnumUtils.getByOrdinalOr(VALUES, index, fallback);
    }
}
