/*
 * Four shade plot modes, where fromCode maps an integer code to a constant or falls back to
 * AsDisplayed.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ShadePlotMode {
    AsDisplayed, Wireframe, HiddenLine, Rendered;

    private static final ShadePlotMode[] VALUES = values();

    public static ShadePlotMode fromCode(int code) {
        return EnumUtils.getByOrdinalOr(VALUES, code, AsDisplayed);
    }
}
