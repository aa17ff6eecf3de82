/*
 * Six shade plot resolutions, where fromCode maps an integer code to a constant or falls back to
 * Normal.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ShadePlotResolution {
    Draft, Preview, Normal, Presentation, Maximum, Custom;

    private static final ShadePlotResolution[] VALUES = values();

    public static ShadePlotResolution fromCode(int code) {
        return EnumUtils.getByOrdinalOr(VALUES, code, Normal);
    }
}
