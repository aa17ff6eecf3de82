package de.torrino.ac.swing.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
* Verdrahtung des Schließen-Buttons.
*/
class DiscardSettingsWindowAdapter extends WindowAdapter {
    final Preferences preferences;

    final OutputTargetDialog dialog;

    /**
     * Both references are kept as given. The preferences go to closeDialog each time the window
     * closes.
     */
    DiscardSettingsWindowAdapter( OutputTargetDialog dialog, Preferences preferences ) {
        super();
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public void windowClosing( WindowEvent ev ) {
        // Closing through the window frame discards edits the same way DiscardSettingsListener
        // does: clear settings, then close.
        dialog.settings = null;
        dialog.closeDialog( preferences );
    }
}
