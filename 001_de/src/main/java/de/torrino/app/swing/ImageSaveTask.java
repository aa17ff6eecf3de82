/*
 * Background task that writes the held image with the held writer in doWork, letting any
 * IOException propagate to the task. Disposing the writer is left to the result listener, such as
 * SaveCallback.
 */
package de.torrino.app.swing;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageWriter;

import unnamed.BackgroundTask;

/**
 * Background task writing an image with a given image writer.
 */
class ImageSaveTask extends BackgroundTask {

    final ImageWriter writer;
    final BufferedImage image;
    final MainWindow viewer;


    ImageSaveTask(MainWindow viewer, ImageWriter writer, BufferedImage image) {

        this.viewer = viewer;

        this.writer = writer;
        this.image = image;
    }

    @Override
    protected void doWork() throws IOException {
        writer.write(image);
    }
}
