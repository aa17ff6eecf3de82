/*
 * Base bundle of zoom and history button captions, used when no locale-specific variant provides a
 * key.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

public class SwingFlatResourceBundle extends ListResourceBundle {
    /**
     * The captions are symbols and the word ZOOM, so they read the same in any language.
     */
    private static final Object[][] contents = {
        { "lbZoom-NAME[ACTION]", "ZOOM" },
        { "lbZoomOut-NAME[ACTION]", "-" },
        { "lbZoomIn-NAME[ACTION]", "+" },
        { "lbHistoryReset-NAME[ACTION]", "|<<" },
        { "lbHistoryPrev-NAME[ACTION]", "<" },
        { "lbHistoryNext-NAME[ACTION]", ">" }
    };

    protected Object[][] getContents() {
        return contents;
    }
}
