/*
 * Keeps the output dialog's controls in step with its radio buttons. When file mode is selected it
 * enables the file field and button and disables the pipe pair. Otherwise it does the reverse. It
 * then records the mode in the dialog's settings (false for file, true for command) and re-runs OK
 * validation. The two radios share one ButtonGroup, so switching in either direction fires this
 * listener through fileRadio's select or deselect event.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;

/**
 * toggle the fields on radio buttons
 */
class OutputModeListener implements ItemListener {
    final JButton okButton;
    final OutputTargetDialog dialog;

    OutputModeListener(OutputTargetDialog owner, JButton btn) {
        dialog = owner;
        okButton = btn;
    }

    public void itemStateChanged(ItemEvent e) {
        if (dialog.fileRadio.isSelected()) {
            dialog.fileField.setEnabled(true);
            dialog.fileButton.setEnabled(true);
            dialog.pipeField.setEnabled(false);
            dialog.pipeButton.setEnabled(false);
            dialog.fileField.getText().trim();
            dialog.settings.setFileOrCommand(false);
        } else {
            dialog.fileField.setEnabled(false);
            dialog.fileButton.setEnabled(false);
            dialog.pipeField.setEnabled(true);
            dialog.pipeButton.setEnabled(true);
            dialog.pipeField.getText().trim();
            dialog.settings.setFileOrCommand(true);
        }
        // Validation runs after the switch because updateOkButton checks whichever field the
        // selected radio now names.
        dialog.updateOkButton(okButton);
    }
}
