/*
 * Stacking orientations decoded from ordinal codes.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Stack orientation types
 */
public enum StackOrientation
{
    Horizontal,
    Diagonal,
    NotStacked
    ;

    public static StackOrientation fromCodeOrDefault(int code, StackOrientation fallback)
    {
        // Code 0 gives Horizontal, 1 Diagonal and 2 NotStacked; any other code gives fallback.
        return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
    }

    private static final StackOrientation[] VALUES = values();
}
