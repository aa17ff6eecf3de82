package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.Messages;
import unnamed.Color2;
import unnamed.ResourceLocation;

/**
 * Contains the result of a background image load.
 */
public class LoadedImage {
    // These fields are protected by a synchronised block on 'this'
    private final RasterImageDef owner;
    private final String filePath;
    String sourceName;
    BufferedImage image;
    LoadStatus loadStatus = LoadStatus.Unknown;
    /**
     * Listeners wait here only while the status is Unknown and are dropped after notification.
     */
    private final List<LoadListener> listeners = new LinkedList<LoadListener>();
    private Color2 rasterImage;

    /**
     * width and height are the expected pixel size from the definition. Each early exit sets a
     * final status at once, so only the queued load task leaves the status Unknown.
     */
    LoadedImage(RasterImageDef owner, int width, int height) {
        this.owner = owner;

        Document document = owner.getDocument();
        LoadContext context = document.getSettingsView();

        filePath = owner.getFileName();
        if (filePath == null || filePath.isEmpty()) {
            // Definition does not contain any link to the image source
            setStatus(document, LoadStatus.LocationUnknown);
            return;
        }

        // Check for extension
        int dotPos = filePath.lastIndexOf('.');
        if (dotPos < 0) {
            // Image file without extension
            setStatus(document, LoadStatus.UnsupportedFormat);
        } else if (RasterImageDef.isSupportedExtension(filePath.substring(dotPos))) {
            // With loading disabled the status is LocationUnknown, the same as an unresolved file.
            if (RasterImageDef.loadImages) {
                ResourceLocation imageFile = document.findSourceFile(filePath);

                if (imageFile == null) {
                    // Image location could not be resolved
                    setStatus(document, LoadStatus.LocationUnknown);
                } else {
                    // Start loading the image
                    context.getExecutor().post(
                            context.getImagePreparePriority(),
                            document,
                            new ImageLoadTask(this, imageFile, width, height, document));
                }
            } else {
                // Loading images is disabled
                setStatus(document, LoadStatus.LocationUnknown);
            }
        } else {
            // Image format not supported
            setStatus(document, LoadStatus.UnsupportedFormat);
        }
    }

    /**
     * Unknown produces no message, but listeners are still notified.
     */
    final synchronized void setStatus(Messages sink, LoadStatus status) {
        loadStatus = status;
        switch (status) {
            case Okay:
                sink.print("msgImgLoad", filePath, sourceName);
                break;
            case LocationUnknown:
                // Image location could not be resolved
                sink.warn("warnImgNotFound", filePath);
                break;
            case UnsupportedFormat:
                sink.warn("warnImgWrongFormat", filePath);
                break;
            case SizeMismatch:
                sink.warn("warnImgSizeMismatch", filePath);
                break;
        }

        // Notify the listeners
        notifyListeners();
    }

    public RasterImageDef getOwner() {
        return owner;
    }

    /**
     * Gets the clipped raster image
     *
     * @param area the image area to return
     * @return the return value
     */
    public synchronized Color2 getClippedImage(Shape area) {
        Color2 raster = getRasterImage();
        if (raster != null) {
            // A null area, or one that covers the whole raster, returns the raster unclipped.
            if (area == null || area.contains(raster.getBounds().getBounds2D())) {
                return raster;
            }

            Document document = owner.getDocument();
            LoadContext context = document.getSettingsView();
            return new Color2(
                    context.getExecutor(), context.getImagePreparePriority(),
                    document, raster, area);
        } else {
            return null;
        }
    }

    public synchronized LoadStatus getLoadStatus() {
        return loadStatus;
    }

    /**
     * Returns the file path, this object was originally created with.
     *
     * @return the original file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the name of the image source
     *
     * @return the name of the image source
     */
    public synchronized String getSourceName() {
        return sourceName;
    }

    /**
     * Listeners added after loading finished are called at once on the caller's thread, while the
     * lock is held.
     */
    public synchronized void addListener(LoadListener z) {
        if (loadStatus == LoadStatus.Unknown) {
            // Just add the listener
            listeners.add(z);
        } else {
            // Loading already finished. Notify the listener directly
            z.onLoaded(this);
        }
    }

    public synchronized void removeListener(LoadListener z) {
        listeners.remove(z);
    }

    /**
     * Listeners are copied and cleared under the lock but called outside it, so a callback can
     * call back into this object without holding its lock.
     */
    private void notifyListeners() {
        List<LoadListener> temp;
        synchronized (this) {
            temp = new ArrayList<LoadListener>(listeners);
            listeners.clear();
        }

        for (LoadListener z : temp) {
            z.onLoaded(this);
        }
    }

    /**
     * Wraps the image only once; stays null until a correctly sized image has loaded.
     */
    public synchronized Color2 getRasterImage() {
        if (rasterImage == null && image != null) {
            Document document = owner.getDocument();
            LoadContext context = document.getSettingsView();
            rasterImage = new Color2(context.getExecutor(), context.getImagePreparePriority(), document, image, true);
        }
        return rasterImage;
    }
}
