/*
 * File chooser that remembers its dialog size in one static size preference shared by all
 * instances and, when given a FilePreference, the directory of the last approved selection.
 * createDialog restores both before the dialog is shown and attaches a listener that saves the
 * size on every resize. showDialog stores the current directory only on approval.
 */
package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import unnamed.FilePreference;
import unnamed.SizePreference;

public class PersistentFileChooser extends JFileChooser {
    private final FilePreference directoryStore;
    public static final SizePreference sizeKey = new SizePreference("FILE_CHOOSER_SIZE");
    private static final ComponentListener sizeTracker = new DialogSizeListener();

    public PersistentFileChooser() {
        directoryStore = null;
    }

    public PersistentFileChooser(File currentDirectory) {
        super(currentDirectory);
        directoryStore = null;
    }

    public PersistentFileChooser(FilePreference directoryStore) {
        this.directoryStore = directoryStore;
    }

    @Override
    protected JDialog createDialog(Component parent) {
        if (directoryStore != null) {
            File lastDir = directoryStore.getFile();
            if (lastDir != null) {
                // If no directory is stored, the chooser's own default directory is kept.
                setCurrentDirectory(lastDir);
            }
        }
        JDialog result = super.createDialog(parent);
        sizeKey.restoreSize(result);
        // Placed after restoring the size, so that centring uses the restored dimensions.
        result.setLocationRelativeTo(parent);
        result.addComponentListener(sizeTracker);
        return result;
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) {
        int rc = super.showDialog(parent, approveButtonText);
        if ((rc == APPROVE_OPTION) && (directoryStore != null)) {
            directoryStore.setFile(getCurrentDirectory());
        }
        return rc;
    }
}
