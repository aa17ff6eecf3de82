/*
 * Default message table for this package, used when no locale-specific bundle matches. Each text
 * holds a %0 placeholder for a count, font name or line number.
 */
package de.torrino.ac.model.java2d;

import java.util.ListResourceBundle;

public class Java2DResourceBundle extends ListResourceBundle {
    static final Object[][] contents = new Object[][] {
            { "warnWarnings", "There have been %0 warning(s)!" },
            { "warnNoFont", "Cannot find font %0, taking TXT instead"},
            { "warnRepairedPolyweb", "Incorrect number of vertices in POLYLINE starting at line %0, trying repair"},
    };
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy.
        return contents;
    }
}
