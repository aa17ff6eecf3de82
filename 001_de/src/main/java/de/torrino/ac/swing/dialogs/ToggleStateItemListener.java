/*
 * Switches the dialog between file output and command output when the radio selection changes. It
 * enables only the active field and button pair, records the mode in settings and re-evaluates OK.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;

/**
* Umschaltung Datei/Kommando.
*/
class ToggleStateItemListener implements ItemListener {
    final JButton button;

    final OutputTargetDialog dialog;

    ToggleStateItemListener(OutputTargetDialog dialog, JButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void itemStateChanged( ItemEvent ev ) {

        // The state is read from pipeRadio instead of the event, so selection and deselection
        // events both leave the same result.
        if ( dialog.pipeRadio.isSelected() ) {

            // Verbindung in Pipe aktiv
            dialog.fileField.setEnabled( false );
            dialog.fileButton.setEnabled( false );
            dialog.pipeField.setEnabled( true );
            dialog.pipeButton.setEnabled( true );
            String path = dialog.pipeField.getText().trim();

            // Settings aktualisieren
            dialog.settings.setFileOrCommand( true );

        } else {

            // Verbindung auf Datei aktiv
            dialog.fileField.setEnabled( true );
            dialog.fileButton.setEnabled( true );
            dialog.pipeField.setEnabled( false );
            dialog.pipeButton.setEnabled( false );
            String path = dialog.fileField.getText().trim();

            // Settings aktualisieren
            dialog.settings.setFileOrCommand( false );
        }

        // Runs after setFileOrCommand so the OK check sees the newly chosen mode.
        dialog.updateOkButton( button );
    }
}
