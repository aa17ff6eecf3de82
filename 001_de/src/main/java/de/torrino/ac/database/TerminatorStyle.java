/*
 * Terminator styles decoded from ordinal codes 0 to 3.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Terminator style enum
 */
public enum TerminatorStyle
{
    None,
    Round,
    Angle,
    Flat;

    public static TerminatorStyle fromCodeOrDefault(int code, TerminatorStyle defaultValue)
    {
        // Codes outside 0 to 3, such as 4, give defaultValue.
        return EnumUtils.getByOrdinalOr(VALUES, code, defaultValue);
    }

    private static final TerminatorStyle[] VALUES = values();
}
