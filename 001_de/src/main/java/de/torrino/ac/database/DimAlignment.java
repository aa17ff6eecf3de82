/*
 * Two alignment values, decoded by ordinal through EnumUtils.getByOrdinalOr with a caller-supplied
 * fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum DimAlignment {
    Parallel,
    Perpendicular;

    public static DimAlignment fromCode(int code, DimAlignment def) {
        return EnumUtils.getByOrdinalOr(VALUES, code, def);
    }

    private static final DimAlignment[] VALUES = values();
}
