/*
 * Lists the MLINE justifications; their ordinals serve as file codes, and fromCode maps a code
 * back with a fallback the caller supplies.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * MLINE Justification.
 */
public enum MLineJustification {
    Top,
    Center,
    Bottom;
    private static final MLineJustification[] VALUES = values();
    
    public static MLineJustification fromCode(int code, MLineJustification nullJust) {
        return EnumUtils.getByOrdinalOr(VALUES, code, nullJust);
    }
}
