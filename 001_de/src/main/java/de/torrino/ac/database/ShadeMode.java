/*
 * Four shade modes; fromIndex looks one up by ordinal in a cached values array, with AsDisplayed
 * as fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Shade mode.
 */
public enum ShadeMode {
    AsDisplayed,
    Wireframe,
    Hidden,
    Rendered;

    public static ShadeMode fromIndex( int index ) {
        return EnumUtils.getByOrdinalOr( allValues, index, AsDisplayed );
    }

    private static final ShadeMode[] allValues = values();
}
