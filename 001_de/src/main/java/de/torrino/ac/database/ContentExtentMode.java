/*
 * Turns an integer code into a content-extent mode by handing the cached values, the code and a
 * fallback to EnumUtils.getByOrdinalOr; the constants follow the commented codes 0 and 1.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ContentExtentMode {
    ContentExtents,
    InsertionPoint;
//    0 = Content Extents
//    1 = Insertion point

    // ==================================================================================================================
    // statics
    private static final ContentExtentMode[] VALUES = values();

    public static ContentExtentMode fromCode(int code, ContentExtentMode dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
