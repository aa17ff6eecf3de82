/*
 * Lists image source kinds and looks one up by ordinal.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Image source types.
 */
public enum ImageSource {
    CurrentScene,
    ImageFile,
    OtherSource,
    ;

    private static final ImageSource[] values = values();

    /**
     * 0 gives CurrentScene, 1 ImageFile and 2 OtherSource; any other index goes to EnumUtils with
     * defaultValue.
     */
    public static ImageSource fromIndex(int index, ImageSource defaultValue) {
        return EnumUtils.getByOrdinalOr(values, index, defaultValue);
    }
}
