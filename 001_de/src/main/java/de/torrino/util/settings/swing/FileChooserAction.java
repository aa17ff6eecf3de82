/*
 * Lets the user choose a directory for the file editor. The chooser starts at the editor's pending
 * file and is titled with the setting's title; an approved choice only updates the editor and
 * leaves writing the setting to commit.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JFileChooser;

class FileChooserAction implements ActionListener {
    final Locale locale;
    final FileSettingEditor owner;

    FileChooserAction(FileSettingEditor owner, Locale locale) {
        this.owner = owner;
        this.locale = locale;
    }

    public void actionPerformed(ActionEvent e) {
        final JFileChooser fc = new JFileChooser(owner.file);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(owner.setting.getTitle(locale));
        if (fc.showSaveDialog(owner.browseButton) == JFileChooser.APPROVE_OPTION) {
            owner.setFile(fc.getSelectedFile());
        }
    }
}
