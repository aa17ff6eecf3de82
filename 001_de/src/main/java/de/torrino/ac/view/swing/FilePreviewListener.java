/*
 * Forwards file chooser property changes to a FilePreview. A new selected file is shown when the
 * throttle policy accepts it. A new directory is scanned only when the policy is idle. All other
 * properties are ignored.
 */
package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

final class FilePreviewListener implements PropertyChangeListener {
    FilePreviewListener(ThrottlePolicy policy, FilePreview preview) {
        this.policy = policy;
        this.preview = preview;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propertyChangeEvent.getPropertyName())) {
            if (policy.canAccept()) {
                // A null new value, meaning the selection was cleared, is passed on as well, and
                // showFile then empties the preview.
                preview.showFile((File) propertyChangeEvent.getNewValue());
            }
        } else if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(propertyChangeEvent.getPropertyName())) {
            if (policy.isIdle()) {
                final File directory = (File) propertyChangeEvent.getNewValue();
                // A null directory is skipped, unlike a null file above.
                if (directory != null) {
                    preview.updateDirectory(directory);
                }
            }
        }
    }


    final ThrottlePolicy policy;
    final FilePreview preview;
}
