/*
 * Loads a bitmap image referenced by a drawing and reports the outcome through a load state, the
 * drawing's reporter and one-shot listeners. The static create method rejects an empty path, a
 * path without an extension, an extension no ImageIO reader handles, and disabled loading. It then
 * resolves the file through the drawing and asks the settings' image cache for a result, whose
 * supplier queues the read on the background executor. The background task fills in the image and
 * location under the result's monitor and finishes with a call to setState, which reports a
 * message and fires the waiting listeners. The getters synchronize on the same monitor, so they
 * see the task's writes.
 */
package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Utility;
import de.torrino.util.ac.FlexibleImage;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

/**
 * Result of loading an image referenced from a drawing.
 * Loading is done in the background, registered listeners are informed when it has finished.
 */
public class BasicImageLoadResult {
    /**
     * Read once at class load from the "load.images" parameter, defaulting to true; when false,
     * create stops after the format check and marks the result LocationUnknown without searching
     * for the file.
     */
    private static final boolean LOAD_IMAGES = Utility.getBooleanParameter ( "load.images", true );

    /**
     * Location id of the file that was read; the background task sets it after a successful read
     * and on a size mismatch, and it stays null on every early exit in create.
     */
    @Nullable
    private String imageLoadLocation;

    /**
     * Non-null only after a read whose width and height equal the values passed to create; a
     * mismatch leaves it null.
     */
    @Nullable
    private BufferedImage image;

    /**
     * Stays Unknown until setState records an outcome; addImageLoadingFinishedListener uses
     * Unknown to decide whether to queue a listener or call it.
     */
    @NotNull
    private ImageLoadState imageLoadState;

    /**
     * Listeners waiting for the outcome; it is filled only while the state is Unknown and emptied
     * when they are fired, so each registration is notified at most once.
     */
    @NotNull
    private final List < ImageLoadingFinishedListener > listeners;

    // cache for flexible image
    @Nullable
    private FlexibleImage basicFlexibleImage;

    /**
     * Private, so instances come only from create; the state starts as Unknown, meaning no outcome
     * yet.
     */
    private BasicImageLoadResult () {
        this.imageLoadState = ImageLoadState.Unknown;
        this.listeners = new LinkedList < ImageLoadingFinishedListener > ();
    } // BasicImageLoadResult

    @Nullable
    public synchronized String getImageLoadLocation () {
        return this.imageLoadLocation;
    } // getImageLoadLocation

    @Nullable
    public synchronized BufferedImage getImage () {
        return this.image;
    } // getImage

    @NotNull
    public synchronized ImageLoadState getImageLoadState () {
        return this.imageLoadState;
    } // getImageLoadState

    /**
     * Builds the flexible image lazily from the loaded image, using the drawing's background
     * executor and image prepare priority, and caches it for later calls. Returns null while no
     * image is present, for example while loading, after a failure or on a size mismatch. The
     * drawing argument only matters on the first call that finds an image.
     */
    @Nullable
    public synchronized FlexibleImage getBasicFlexibleImage ( @NotNull final Drawing drawing ) {
        if ( this.basicFlexibleImage == null && this.image != null ) {
            final AcSettings settings = drawing.getSettings ();
            this.basicFlexibleImage = new FlexibleImage (
                    settings.getBackgroundExecutor (),
                    settings.getImagePreparePriority (),
                    drawing, this.image,
                    true );
        }
        return this.basicFlexibleImage;
    } // getBasicFlexibleImage


    /**
     * Returns the result for the given path, which is expected to be width by height pixels. For
     * example, "logo.PNG" yields the substring ".PNG" from the last dot, which isSupportedFormat
     * reduces to "png" and checks against the ImageIO reader names, while "logo" has no dot and
     * ends as UnsupportedFormat at once. Early exits set their state before returning, so
     * listeners added later are called immediately.
     */
    @NotNull
    public static BasicImageLoadResult create (
            @NotNull final Drawing drawing,
            @NotNull final String imageFormerPath,
            final int width,
            final int height ) {
        final BasicImageLoadResult result = new BasicImageLoadResult ();

        // Here, the image is not yet loaded. We have to find out the file location for that image,
        // and start the load in the background.

        // Check location
        if ( imageFormerPath.isEmpty () ) {
            // No image name at all!?
            Debug.warn ( "Trying to load image with empty location!" );
            result.setState ( drawing, imageFormerPath, ImageLoadState.LocationUnknown );
            return result;
        }

        // Check for supported formats by file extension
        final AcSettings settings = drawing.getSettings ();
        final int idxDot = imageFormerPath.lastIndexOf ( '.' );
        if ( idxDot < 0 ) {
            // No file extension found!
            Debug.warn ( "Trying to load image without file extension: %0", imageFormerPath );
            result.setState ( drawing, imageFormerPath, ImageLoadState.UnsupportedFormat );
            return result;
        }

        if ( ! isSupportedFormat ( imageFormerPath.substring ( idxDot ) ) ) {
            result.setState ( drawing, imageFormerPath, ImageLoadState.UnsupportedFormat );
            return result;
        }

        if ( ! LOAD_IMAGES ) {
            result.setState ( drawing, imageFormerPath, ImageLoadState.LocationUnknown );
            return result;
        }

        // Search for the image
        final LocationInfo info = drawing.findReferencedFile ( imageFormerPath );
        // The drawing resolves the referenced path to a location; null means the file was not
        // found, and the result ends as LocationUnknown.
        if ( info == null ) {
            Debug.message ( "Failed to find location of %0!", imageFormerPath );
            result.setState ( drawing, imageFormerPath, ImageLoadState.LocationUnknown );
            return result;
        }


        // The cache is keyed by the resolved location, and whatever it returns is what create
        // returns; the supplier queues the background read and hands back the still-Unknown
        // result, which the task updates later under its monitor.
        return settings.getImageCache ().get ( info, () -> {
            // Load the image via BackgroundExecutor
            Debug.message( "Queuing load of image %0 from %1 ...", imageFormerPath, drawing.getFilename() );
            // Runs under the drawing root's life cycle at the drawing load priority;
            // try-with-resources closes the stream on every path.
            settings.getBackgroundExecutor ().executeWithLifeCycle ( settings.getDrawingLoadPriority (), drawing.getRoot(), () -> {
                boolean sizeMismatch = false;
                try (final InputStream inputStream = info.openLocation ()) {
                    // ImageIO.read returns null when no reader accepts the data, so the size check
                    // below then throws, and the Throwable branch ends the load as
                    // LocationUnknown.
                    final BufferedImage readImage = ImageIO.read ( inputStream );
                    // Check image size
                    if ( readImage.getWidth () != width || readImage.getHeight () != height ) {
                        // A size mismatch records the location but keeps image null, then falls
                        // through to the final setState with SizeMismatch; for example, a 200x100
                        // file for a 200x150 request.
                        synchronized ( result ) {
                            result.image = null;
                            result.imageLoadLocation = info.getLocationId ();
                            sizeMismatch = true;
                        }
                    } else {
                        // Okay
                        synchronized ( result ) {
                            result.image = readImage;
                            result.imageLoadLocation = info.getLocationId ();
                            result.setState ( drawing, imageFormerPath, ImageLoadState.Okay );
                        }
                        return;
                    }
                } catch ( IIOException ex ) {
                    // ImageIO reports undecodable data as IIOException, which maps to
                    // UnsupportedFormat rather than LocationUnknown.
                    Debug.error ( ex );
                    synchronized ( result ) {
                        result.setState ( drawing, imageFormerPath, ImageLoadState.UnsupportedFormat );
                    }
                    return;
                } catch ( Throwable thr ) {
                    // The state update code below will report the error to the user
                    Debug.warn ( thr );
                }
                // Reached after a size mismatch or any other failure: sizeMismatch selects
                // SizeMismatch, and anything else, such as an unreadable stream, selects
                // LocationUnknown.
                synchronized ( result ) {
                    result.setState ( drawing, imageFormerPath, sizeMismatch ? ImageLoadState.SizeMismatch : ImageLoadState.LocationUnknown );
                }
            } );

            // The result will be updated when the task has finished
            return result;
        } );
    } // create


    /**
     * Records the state, shows a status or a warning through the reporter under a resource key,
     * then notifies listeners. Callers either hold the result's monitor or, in create's early
     * exits, have not yet handed the result out. Unknown reports nothing but still fires the
     * listeners.
     */
    private void setState (
            @NotNull final AcReporter reporter,
            @NotNull final String imageFormerPath,
            @NotNull final ImageLoadState state ) {
        this.imageLoadState = state;
        switch ( state ) {
            case Okay:
                // Only the Okay case uses imageLoadLocation, which the task sets just before this
                // call.
                reporter.showStatusRes ( "msgImgLoad", imageFormerPath, this.imageLoadLocation );
                break;

            case LocationUnknown:
                reporter.showWarningRes ( "warnImgNotFound", imageFormerPath );
                break;

            case UnsupportedFormat:
                reporter.showWarningRes ( "warnImgWrongFormat", imageFormerPath );
                break;

            case SizeMismatch:
                reporter.showWarningRes ( "warnImgSizeMismatch", imageFormerPath );
                break;

            default:
                break;
        }
        fireImageLoadingFinished ();
    } // setState


    /**
     * Accepts an extension with or without the leading dot and compares case-insensitively;
     * ".Jpeg" becomes "jpeg" and matches if any reader format name lowercases to it.
     */
    private static boolean isSupportedFormat ( @NotNull String ext ) {
        if ( ext.startsWith ( "." ) ) {
            ext = ext.substring ( 1 );
        }
        ext = ext.toLowerCase ();
        for ( final String format : Types.map ( ImageIO.getReaderFormatNames (), Types.STR_TO_LOWER ) ) {
            if ( ext.equals ( format ) ) {
                return true;
            }
        }
        return false;
    } // isSupportedFormat


    // Listener management

    public synchronized void addImageLoadingFinishedListener ( @NotNull final ImageLoadingFinishedListener listener ) {
        // While there is no outcome the listener is queued; afterwards it is called at once on the
        // caller's thread, so a late registration still gets its single notification.
        if ( this.imageLoadState == ImageLoadState.Unknown ) {
            this.listeners.add ( listener );
        } else {
            listener.finishedImageLoading ( this );
        }
    } // addImageLoadingFinishedListener


    public synchronized void removeImageLoadingFinishedListener ( @NotNull final ImageLoadingFinishedListener listener ) {
        this.listeners.remove ( listener );
    } // removeImageLoadingFinishedListener


    /**
     * Copies and clears the list under the monitor, then calls the listeners from the copy, so
     * they may add or remove listeners during notification without disturbing the iteration.
     */
    private void fireImageLoadingFinished () {
        final List < ImageLoadingFinishedListener > copy;
        synchronized ( this ) {
            copy = new ArrayList < ImageLoadingFinishedListener > ( this.listeners );
            this.listeners.clear ();
        }
        for ( final ImageLoadingFinishedListener listener : copy ) {
            listener.finishedImageLoading ( this );
        }
    } // fireImageLoadingFinished

} // class BasicImageLoadResult
