/*
 * Supplies the texts for the preview of an empty file, a file above the size limit and a pending
 * preview calculation, keyed by names under the preview manager.
 */
package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

public class PreviewResourceBundle extends ListResourceBundle {
    private static final Object[][] contents = {
        {"de.torrino.ac.view.swing.PreviewManager#ttt#emptyFile", "File has no non-empty view"},
        {"de.torrino.ac.view.swing.PreviewManager#ttt#fatFile", "<html>File is too large.<br/>See Options > Settings > Miscellaneous for changing the maximum allowed size."},
        {"de.torrino.ac.view.swing.PreviewManager#ttt#wait", "Waiting for preview calculation..."},
    };

    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself; ListResourceBundle reads it on the first lookup to
        // build its key table.
        return contents;
    }
}
