/*
 * Lets the user pick a local file or directory for the URL field of the edit dialog, and writes
 * the choice back as a URL string.
 */
package de.torrino.util.settings.swing;

import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JFileChooser;

class BrowseUrlAction implements ActionListener {
    final FileSelectionMode settings;
    final UrlEditDialog dialog;

    BrowseUrlAction(UrlEditDialog dialog, FileSelectionMode settings) {
        this.dialog = dialog;
        this.settings = settings;
    }

    public void actionPerformed(ActionEvent e) {
        // The chooser opens at whatever the URL field currently holds, read as a path.
        final JFileChooser fc = new JFileChooser(dialog.urlField.getText());
        fc.setMultiSelectionEnabled(false);
        // The selection mode comes from the FileSelectionMode given at construction, and the file
        // filter comes from the owning list's setting.
        fc.setFileSelectionMode(settings.getCode());
        fc.setFileFilter(dialog.owner.setting.createFileFilter());
        if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fc.getSelectedFile();
            if (selectedFile != null) {
                try {
                    // The file is turned into a URL through its URI, giving a file: URL string; on
                    // MalformedURLException the error is logged and the field keeps its old text.
                    dialog.urlField.setText(selectedFile.toURI().toURL().toString());
                } catch (MalformedURLException ex) {
                    Debug.error(ex);
                }
            }
        }
    }
}
