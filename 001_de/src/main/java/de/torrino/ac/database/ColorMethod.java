/*
 * Four color methods, with fromCode turning an integer code into a constant or a given fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ColorMethod {
    ByLayer, ByBlock, DictionaryDefault, Explicit;

    private static final ColorMethod[] VALUES = values();

    public static ColorMethod fromCode(int code, ColorMethod fallback) {
        return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
    }
}
