/*
 * Action that opens files whose names are on the system clipboard. A ClipboardListener calls
 * updateEnabled on every flavor change, which keeps the action enabled only while a file list or a
 * string is available. When the action runs, a file list is checked before text, so text is used
 * only when no file list is on the clipboard.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

class PasteAction extends ResourcedAction {

    private final Clipboard clipboard;
    final MainWindow window;

    PasteAction(MainWindow window, String text) {
        super(text);
        this.window = window;
        clipboard = window.getToolkit().getSystemClipboard();
        clipboard.addFlavorListener(new ClipboardListener(this));
        // Sets the first enabled state, because the listener reacts only to later changes.
        updateEnabled();
    }

    final void updateEnabled() {
        setEnabled(clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)
                || clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
                // Each file is opened by its canonical path. getCanonicalPath can throw
                // IOException, which ends the loop and goes to handleError.
                @SuppressWarnings("unchecked") List<File> list = (List<File>) clipboard.getData(DataFlavor.javaFileListFlavor);
                if (list != null) {
                    for (File file : list) {
                        window.openFile(file.getCanonicalPath());
                    }
                }
            } else if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                String fileName = (String) clipboard.getData(DataFlavor.stringFlavor);
                // Text that contains a line break is ignored, so only single-line text is taken as
                // a file name: "a.txt\nb.txt" opens nothing.
                if (fileName != null && !fileName.contains("\n")) {
                    window.openFile(fileName);
                }
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            // The flavor can disappear between the check and getData, which raises
            // UnsupportedFlavorException. That exception and I/O errors are both handed to the
            // window.
            window.handleError(ex);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
