/*
 * Menu action that lets the user pick one or more files in a chooser opened at the main window's
 * shared load directory, and adds each chosen file to the viewer window. The window configures the
 * chooser before it is shown. The chosen file filter is stored only when the dialog is approved.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.Bundle;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * AddFileAction - action for adding another file
 */
class AddFileAction
        extends I18nAction {

    final MainWindow viewer;

    AddFileAction(MainWindow viewer, String key) {
        super(key);
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PersistentFileChooser fc = new PersistentFileChooser(MainWindow.loadDir);

        fc.setDialogTitle(Bundle.getString("diaAddFile"));
        fc.setMultiSelectionEnabled(true);
        viewer.setupFileChooser(fc);
        if (fc.showOpenDialog(viewer) == JFileChooser.APPROVE_OPTION) {
            if (fc.getCurrentDirectory() != null) {
                File[] fs = fc.getSelectedFiles();
                if (fs != null) {
                    for (File f : fs) {
                        // Each file is loaded with the flag true, the same flag CaffViewer uses
                        // for command-line arguments prefixed with "+".
                        viewer.loadFile(f.getPath(), true);
                    }
                }
            }
            MainWindow.rememberFileFilter(fc);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
