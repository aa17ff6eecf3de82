/*
 * Listener run when a background save ends. It disposes the image writer first, then either prints
 * the saved message with the file name in the status panel or passes the task's failure to the
 * window's error handler.
 */
package de.torrino.app.swing;

import javax.imageio.ImageWriter;

import unnamed.BackgroundTask;
import unnamed.LoadListener;

/**
 * Disposes the image writer after saving and reports the result.
 */
class SaveCallback implements LoadListener {

    final ImageWriter writer;
    final String fileName;
    final MainWindow viewer;


    SaveCallback(MainWindow viewer, ImageWriter writer,
                        String fileName) {
        this.viewer = viewer;
        this.writer = writer;
        this.fileName = fileName;
    }

    @Override
    public void onResult(BackgroundTask task) {
        writer.dispose();
        try {
            task.throwIfFailed();
            viewer.statusPanel.print("msgSavedOk", fileName);
        } catch (Throwable ex) {
            viewer.handleError(ex);
        }
    }
}
