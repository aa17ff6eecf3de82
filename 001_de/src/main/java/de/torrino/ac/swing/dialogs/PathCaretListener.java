/*
 * Stores each non-blank, trimmed file-field entry in the dialog settings and marks a blank field
 * with the error color.
 */
package de.torrino.ac.swing.dialogs;

import javax.swing.JButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
* Verdrahtung des Pfades.
*/
class PathCaretListener implements CaretListener {
    final JButton button;

    final OutputTargetDialog dialog;

    PathCaretListener(OutputTargetDialog dialog, JButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void caretUpdate( CaretEvent ev ) {
        String s = dialog.fileField.getText().trim();
        if ( !"".equals( s )) {
            dialog.settings.setFile( s );
            dialog.fileField.setBackground( dialog.defaultFieldColor );
        } else {
            // A blank entry leaves the previously stored file in settings untouched. The OK button
            // is still re-evaluated below, so it can react to the empty field.
            dialog.fileField.setBackground( OutputTargetDialog.errorColor );
        }
        dialog.updateOkButton( button );
    }
}
