/*
 * Table cell kinds, each with a numeric value counted from one, which fromValue maps back.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum CellKind {
    Data(1),
    Label(2),
    ;

    private final int value;

    CellKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CellKind fromValue(int value, CellKind fallback) {
        // The value is shifted down by one to index VALUES, so 1 gives Data and 2 gives Label.
        return EnumUtils.getByOrdinalOr(VALUES, value - 1, fallback);
    }

    private static final CellKind[] VALUES = values();

}
