/*
 * Opens a bug-report dialog for the error shown in the read-error dialog. When the error's
 * attachment is larger than one mebibyte, it shows only an information message containing the
 * formatted attachment size and returns. Otherwise the report dialog is built from a snapshot of
 * the error and owned by the read-error dialog. It receives the same Preferences node and is shown
 * modally, so actionPerformed blocks until the report dialog closes.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.view.swing.MemoryIndicator;
import de.torrino.i18n.I18n;
import de.torrino.support.bugreport.ErrorSnapshot;
import de.torrino.support.bugreport.BugReportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * ActionListener für "Details" des ReadErrorDialog
 */
class DetailsListener implements ActionListener
{
    final ReadErrorDialog dialog;
    final ErrorReport error;
    final Preferences preferences;

    DetailsListener(ReadErrorDialog dialog, ErrorReport error,
            Preferences preferences)
    {
        this.dialog = dialog;
        this.error = error;
        this.preferences = preferences;
    }

    public void actionPerformed(ActionEvent e)
    {
        // 1048576 is 1024 × 1024 bytes, and the comparison is strict, so an attachment of exactly
        // that size still reaches the report dialog.
        if (error.getAttachment().length > 1048576)
        {
            JOptionPane.showMessageDialog(
                    dialog,
                    I18n.format("ReadErrorDialog..dl2large.msg",
                    MemoryIndicator.formatBytes(error.getAttachment().length)),
                    I18n.getString("ReadErrorDialog..dl2large.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The snapshot is taken fresh on every click, so each report dialog starts from the error
        // as it is at that moment.
        BugReportDialog brd
                = new BugReportDialog(dialog,
                new ErrorSnapshot(error),
                preferences);

        brd.setModal(true);
        brd.setVisible(true);
    }
}
