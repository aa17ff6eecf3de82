package de.torrino.ac.database;

import unnamed.ArrayUtils;

/**
 * Ordinals are group 76 codes; unknown codes map to AsDisplayed.
 */
public enum ShadePlotMode {
    AsDisplayed, Wireframe, HiddenLine, Rendered;

    private static final ShadePlotMode[] VALUES = values();

    public static ShadePlotMode fromCode(int code) {
        return ArrayUtils.getOrDefault(VALUES, code, AsDisplayed);
    }
}
