/*
 * German message table under the same three keys as the default bundle, chosen through the usual
 * ResourceBundle locale-suffix lookup.
 */
package de.torrino.ac.model.java2d;

import java.util.ListResourceBundle;

public class Java2DResourceBundle_de extends ListResourceBundle {
    static final Object[][] contents = new Object[][] {
            { "warnWarnings", "Es gab %0 Warnung(en)!" },
            { "warnNoFont", "Kann Font %0 nicht finden, nehme stattdessen TXT"},
            { "warnRepairedPolyweb", "Fehlerhafte Anzahl Vertices in POLYLINE ab Zeile %0, versuche Reparatur"},
    };
    @Override
    public Object[][] getContents() {
        return contents;
    }
}
