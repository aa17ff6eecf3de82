/*
 * Cancels the read-error dialog: it writes false into the dialog's package-visible proceed flag
 * and then disposes the window, so isProceed reports the choice.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener für "Abbrechen" beim ReadErrorDialog.
 */
class CancelListener implements ActionListener
{
    final ReadErrorDialog dialog;

    CancelListener(ReadErrorDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.proceed = false;
        dialog.dispose();
    }
}
