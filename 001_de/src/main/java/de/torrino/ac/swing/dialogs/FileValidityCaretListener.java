/*
 * Keeps the command setting in step with the pipe field while the user types, then re-evaluates
 * the OK button.
 */
package de.torrino.ac.swing.dialogs;

import java.io.File;

import javax.swing.JButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
* Verdrahtung des Kommandos.
*/
class FileValidityCaretListener implements CaretListener {
    final JButton button;

    final OutputTargetDialog dialog;

    FileValidityCaretListener( OutputTargetDialog dialog, JButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void caretUpdate( CaretEvent ev ) {
        String s = dialog.pipeField.getText().trim();
        if ( !"".equals( s ) ) {
            File file = new File( s );

            // Only an existing, readable regular file is stored. For example, "lpr -P x" is not a
            // file, so the previous command stays in dialog.settings, which must be non-null here.
            if ( file.isFile() && file.canRead()) {
                dialog.settings.setCommand( s );
            }
        }

        dialog.updateOkButton( button );
    }
}
