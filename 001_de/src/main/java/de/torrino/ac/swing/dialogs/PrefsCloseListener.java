/*
 * Routes the window-closing event of a ReadErrorDialog to that dialog's saveAndClose, passing
 * along the Preferences node fixed when this adapter was built.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
 * Saves the settings and closes the dialog
 */
class PrefsCloseListener extends WindowAdapter {
    final Preferences preferences;
    final ReadErrorDialog owner;

    PrefsCloseListener(ReadErrorDialog owner, Preferences prefs) {
        this.owner = owner;
        preferences = prefs;
    }

    public void windowClosing(WindowEvent e) {
        owner.saveAndClose(preferences);
    }
}
