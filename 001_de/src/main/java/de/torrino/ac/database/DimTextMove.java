package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Enumeration defining how to place text when normal placement
 * would violate a dimension style rule (e.g., there's not enough space to put text in its normal position).
 */
public enum DimTextMove {
    /**
     * Ordinal order is persisted through setTextMove and fromIndex, so constants must not be
     * reordered.
     */
    Together,
    AddLeader,
    Freely;

    public static final DimTextMove DEFAULT = Together;

    private static final DimTextMove[] VALUES = values();
    
    /**
     * Get the value for a specific index.
     * @param index the index of the requested value
     * @param fallback the fallback value
     * @return the value, <var>fallback</var> if the index is invalid.
     */
    public static DimTextMove fromIndex(int index, DimTextMove fallback) {
        // Any index outside 0..2 returns the fallback.
        return EnumUtils.getByOrdinalOr(VALUES, index, fallback);
    }
}
