package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * Verwirft die aktuellen Einstellungen und schließt den Dialog.
 */
class DiscardSettingsListener implements ActionListener {
    /**
     * Owned by the caller; only read when the action fires.
     */
    final Preferences preferences;

    /**
     * The dialog whose settings field is cleared and which is closed when the action fires.
     */
    final OutputTargetDialog dialog;

    DiscardSettingsListener(OutputTargetDialog dialog, Preferences preferences) {
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        // Settings are cleared before the dialog closes, so getSettings reports the cancel as null;
        // the bounds go to the given preferences.
        dialog.settings = null;
        dialog.closeDialog( preferences );
    }
}
