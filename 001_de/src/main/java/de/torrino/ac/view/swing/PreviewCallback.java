/*
 * Hands each finished preview image and its file name to the owning FilePreview, which shows it
 * only if the name still matches the current selection.
 */
package de.torrino.ac.view.swing;

import java.awt.Image;

/**
 * Adapts {@link PreviewReadyCallback} to an owning {@link FilePreview}.
 */
class PreviewCallback implements PreviewReadyCallback {

    PreviewCallback(FilePreview preview) {
        this.preview = preview;
    }

    @Override
    public void onPreviewReady(String fileName, Image image, String error) {
        preview.setImage(fileName, image);
    }


    final FilePreview preview;
}
