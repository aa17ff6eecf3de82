/*
 * When the file field loses focus, rewrites the path through the converter's getPathWithExtension
 * and stores the result in the settings.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.gimmicks.swing.SingleExtensionFileFilter;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

/**
* Verdrahtung des Pfades.
*/
class PathFocusLostAdapter extends FocusAdapter {
    final SingleExtensionFileFilter converter;

    final OutputTargetDialog dialog;

    PathFocusLostAdapter( OutputTargetDialog dialog, SingleExtensionFileFilter converter ) {
        super();
        this.dialog = dialog;
        this.converter = converter;
    }

    @Override
    public void focusLost( FocusEvent ev ) {
        String path = dialog.fileField.getText().trim();
        if ( !path.isEmpty() ) {
            path = converter.getPathWithExtension( new File( path ) );
            // The comparison uses the untrimmed text. An entry like " out" is therefore rewritten
            // even if conversion adds nothing, and settings change only when the field text
            // changes.
            if ( !path.equals( dialog.fileField.getText() )) {
                dialog.fileField.setText( path );
                dialog.settings.setFile( path );
            }
        }
    }
}
