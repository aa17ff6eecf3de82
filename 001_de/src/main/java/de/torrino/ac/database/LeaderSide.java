/*
 * Leader sides, decoded from ordinal codes 0 to 2.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * LeaderSide enum
 */
public enum LeaderSide
{
    Left,
    Top,
    Right
    ;

    public static LeaderSide fromCode(int code)
    {
        // Codes outside 0 to 2, such as 5, fall back to Left.
        return EnumUtils.getByOrdinalOr(VALUES, code, Left);
    }

    private static final LeaderSide[] VALUES = values();
}
