/*
 * Runs on the executor that LoadedImage posts it to, decodes one image file and reports the
 * outcome on that LoadedImage. It opens the resource, decodes it with ImageIO, and accepts the
 * image only when its width and height equal the expected ones. The image and source name are
 * written while holding the target's lock, and setStatus then logs a message and notifies the
 * listeners.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import de.torrino.autocad.Document;
import unnamed.ResourceLocation;

class ImageLoadTask implements Runnable {
    final ResourceLocation source;
    final int expectedWidth;
    final int expectedHeight;
    final Document context;
    final LoadedImage target;

    ImageLoadTask(LoadedImage target, ResourceLocation source, int expectedWidth, int expectedHeight, Document context) {
        this.target = target;
        this.source = source;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.context = context;
    }

    @Override
    public void run() {
        boolean foundImage = false;
        try {
            InputStream stream = source.openStream();
            try {
                BufferedImage image = ImageIO.read(stream);
                // A size mismatch keeps no image but records the source name, then falls through
                // to the SizeMismatch status at the end.
                if (image.getWidth() != expectedWidth || image.getHeight() != expectedHeight) {
                    synchronized (target) {
                        target.image = null;
                        target.sourceName = source.getName();
                        foundImage = true;
                    }
                } else {
                    synchronized (target) {
                        target.image = image;
                        target.sourceName = source.getName();
                        target.setStatus(context, LoadStatus.Okay);
                    }
                    // Returning here skips the final status line, so a matching image reports only
                    // Okay.
                    return;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Wir unterdrücken den Fehler
                }
            }
        } catch (IIOException e) {
            Debug.d(e);
            // An ImageIO decoding error means the format could not be read.
            target.setStatus(context, LoadStatus.UnsupportedFormat);
            return;
        } catch (Throwable e) {
            Debug.c(e);
        }
        target.setStatus(context, foundImage ? LoadStatus.SizeMismatch : LoadStatus.LocationUnknown);
    }
}
