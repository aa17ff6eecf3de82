package de.torrino.gimmicks.swing;

import de.torrino.annotation.NotNull;
import de.torrino.util.settings.DirectoryPreferenceProperty;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * File chooser which starts in the directory of a preference property and, when a file is
 * approved, keeps the directory it ends in there.
 */
public class ResizableFileChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    @NotNull
    private final DirectoryPreferenceProperty directoryProperty;

    /**
     * @param directoryProperty property holding the directory to start in
     */
    public ResizableFileChooser(@NotNull DirectoryPreferenceProperty directoryProperty) {
        // Starts in the directory stored in the property.
        super(directoryProperty.getDirectory());
        this.directoryProperty = directoryProperty;
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) {
        final int result = super.showDialog(parent, approveButtonText);
        // Only an approved choice stores the directory; cancelling or an error leaves the
        // preference unchanged. JFileChooser's open and save dialogs also go through showDialog.
        if (result == APPROVE_OPTION) {
            directoryProperty.setDirectory(getCurrentDirectory());
        }
        return result;
    }
}
