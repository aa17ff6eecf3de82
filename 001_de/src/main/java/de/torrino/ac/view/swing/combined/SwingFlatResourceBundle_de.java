/*
 * German variant of the flat bundle with the same six rows as the base, so German lookups return
 * the same captions.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

public class SwingFlatResourceBundle_de extends ListResourceBundle {
    private static final Object[][] contents = {
        { "lbZoom-NAME[ACTION]", "ZOOM" },
        { "lbZoomOut-NAME[ACTION]", "-" },
        { "lbZoomIn-NAME[ACTION]", "+" },
        { "lbHistoryReset-NAME[ACTION]", "|<<" },
        { "lbHistoryPrev-NAME[ACTION]", "<" },
        { "lbHistoryNext-NAME[ACTION]", ">" }
    };

    /**
     * Stays protected, unlike the public getContents of the combined bundles.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
