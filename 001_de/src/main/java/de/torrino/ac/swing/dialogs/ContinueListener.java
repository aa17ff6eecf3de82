/*
 * Continues past the read error: it writes true into the dialog's proceed flag and then disposes
 * the window, so isProceed reports that choice afterwards.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener für "Weitermachen" beim ReadErrorDialog.
 */
class ContinueListener implements ActionListener
{
    final ReadErrorDialog dialog;

    ContinueListener(ReadErrorDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.proceed = true;
        dialog.dispose();
    }
}
