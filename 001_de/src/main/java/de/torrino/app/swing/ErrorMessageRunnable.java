/*
 * Shows a modal error dialog with the given message and then sets the status panel to the
 * "msgError" text. It uses the owner's taskTracker counter to make sure only one such dialog is
 * open at a time.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;

import javax.swing.JOptionPane;

class ErrorMessageRunnable implements Runnable {
    final String message;
    final MainWindow owner;

    ErrorMessageRunnable(MainWindow owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // A message that arrives while the counter is not zero is dropped, not queued. The
        // increment covers the modal dialog, and the finally block always restores the counter,
        // even if showing the dialog throws.
        if (owner.taskTracker.getCurrentValue() == 0) {
            // Show only one error dialog at a time
            try {
                owner.taskTracker.incrementAndGet();
                JOptionPane.showMessageDialog(
                        owner,
                        this.message,
                        I18n.getString("diaError"),
                        JOptionPane.ERROR_MESSAGE);
                owner.statusPanel.translate("msgError");
            } finally {
                owner.taskTracker.decrementAndGet();
            }
        }
    }
}
