package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * Verwirft die aktuellen Einstellungen und stellt sie aus den Preferences wieder her.
 */
class ClearPreferencesListener implements ActionListener {
    /**
     * Owned by the caller; only read when the action fires.
     */
    final Preferences preferences;

    final OutputTargetDialog dialog;

    ClearPreferencesListener(OutputTargetDialog dialog, Preferences preferences) {
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        // Settings are cleared before restoreSettings is called, and the dialog state comes back
        // from the given preferences.
        dialog.settings = null;
        dialog.restoreSettings( preferences );
    }
}
