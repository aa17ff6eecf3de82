/*
 * Opens a save-file chooser for the output dialog and copies the chosen path, passed through the
 * filter's getPathWithExtension, back into the dialog's file field. The chooser starts in the
 * parent directory of the path already typed, and it offers and preselects the given extension
 * filter. A SecurityException raised anywhere in this sequence is shown as an error message using
 * the "errSecurity" and "titleSecurity" texts instead of propagating.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.i18n.I18n;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* Verdrahtung des Dateiauswählen-Buttons.
*/
class FileChooserActionListener implements ActionListener {
    /**
     * Serves twice: as the chooser's selectable and preselected filter, and as the converter
     * applied to the chosen file.
     */
    final SingleExtensionFileFilter fileFilter;

    /**
     * Owner frame for the chooser window.
     */
    final Frame parent;

    /**
     * Source of the current path and target of the chosen one.
     */
    final OutputTargetDialog dialog;

    FileChooserActionListener( OutputTargetDialog dialog,
                               SingleExtensionFileFilter fileFilter,
                               Frame parent ) {
        this.dialog = dialog;
        this.fileFilter = fileFilter;
        this.parent = parent;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        try {
            JFileChooser fc = new JFileChooser();

            fc.setDialogTitle( I18n.getString( "Select output file" ) );
            fc.addChoosableFileFilter( fileFilter );
            fc.setFileFilter( fileFilter );

            // Vorbereiten: aktuelles Verzeichnis
            String path = dialog.fileField.getText();
            // A blank field leaves the chooser's default directory. For a bare name like
            // "out.pdf", getParentFile returns null, and JFileChooser then uses the user's default
            // directory.
            if ( !"".equals( path.trim() )) {
                File f = new File( path );
                fc.setCurrentDirectory( f.getParentFile() );
            }

            // FileChooser anzeigen
            if ( fc.showSaveDialog( parent ) ==  JFileChooser.APPROVE_OPTION ) {
                File f = fc.getSelectedFile();

                // The chooser's own result is not written; only the converted path string reaches
                // the field.
                String fileString = fileFilter.getPathWithExtension( f );

                dialog.fileField.setText( fileString );
            }
        } catch ( java.lang.SecurityException e ) {
            // The error dialog is owned by the output dialog, not by the parent frame used for the
            // chooser.
            JOptionPane.showMessageDialog(
                    dialog,
                    I18n.format( "errSecurity", e.getLocalizedMessage() ),
                    I18n.getString( "titleSecurity" ),
                    JOptionPane.ERROR_MESSAGE );
        }
    }
}
