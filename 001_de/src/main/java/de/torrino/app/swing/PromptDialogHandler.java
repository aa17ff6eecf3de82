/*
 * Decides whether loading may go on after a read produced an ErrorReport. When error recovery is
 * switched on, it asks the user through a modal ReadErrorDialog; otherwise it refuses at once.
 */
package de.torrino.app.swing;

import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.swing.dialogs.ReadErrorDialog;

import java.util.prefs.Preferences;

class PromptDialogHandler implements DocumentSource {
    final Preferences prefs;
    final MainWindow owner;

    PromptDialogHandler(MainWindow owner, Preferences prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override
    public boolean accepts(ErrorReport problems) {
        // setModal comes before setVisible, so the call blocks and isProceed is read only after
        // the user has chosen. Ticking "never again" turns errorRecover off, and every later
        // report then returns false without showing a dialog.
        if (MainWindow.errorRecover.getBoolean()) {
            ReadErrorDialog dialog = new ReadErrorDialog(owner, problems, prefs);
            dialog.setModal(true);
            dialog.setVisible(true);
            MainWindow.errorRecover.setValue(!dialog.isNeverAgain());
            return dialog.isProceed();
        } else {
            return false;
        }
    }
}
