package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * A flag for multiline text horizontal (left, center, right) alignment
 *
 */
public enum HorizontalAlignment {
    /**
     * Ordinals are the codes: Left 0, Center 1, Right 2.
     */
    Left,
    Center,
    Right;

    // ==================================================================================================================
    // statics
    private static final HorizontalAlignment[] VALUES = values();

    /**
     * Unknown codes, including negatives, give dflt.
     */
    public static HorizontalAlignment fromCode(int code, HorizontalAlignment dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
