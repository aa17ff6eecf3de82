package de.torrino.app.swing;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

/**
 * Shows the progress of an image being saved in the status bar of the window.
 */
class WriteProgressListener implements IIOWriteProgressListener {
    final MainWindow owner;

    WriteProgressListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void imageStarted(ImageWriter source, int imageIndex) {
        // Each image starts its bar at zero, so several images in one write each count up from 0.
        owner.statusPanel.onStep(0.0);
    }

    /**
     * For example, 42.5 reported by the writer becomes 0.425 on the bar.
     */
    @Override
    public void imageProgress(ImageWriter source, float percentageDone) {
        // The writer reports percent, the status bar takes a fraction.
        owner.statusPanel.onStep(percentageDone / 100.0);
    }

    @Override
    public void imageComplete(ImageWriter source) {
        owner.statusPanel.done();
    }

    @Override
    public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
        // No thumbnails are written with the saved images.
    }

    @Override
    public void thumbnailProgress(ImageWriter source, float percentageDone) {
        // No thumbnails are written with the saved images.
    }

    @Override
    public void thumbnailComplete(ImageWriter source) {
        // No thumbnails are written with the saved images.
    }

    @Override
    public void writeAborted(ImageWriter source) {
        // An aborted write closes the progress display like a completed one, so the bar is not
        // left part-way.
        owner.statusPanel.done();
    }
}
