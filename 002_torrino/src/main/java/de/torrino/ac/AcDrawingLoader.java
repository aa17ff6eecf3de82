package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.io.FileFormat;
import de.torrino.util.io.FileLocationInfo;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;
import de.torrino.util.io.NameLocationInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

/**
 * Interface for loading a {@link Drawing} object from somewhere.
 *
 */
public interface AcDrawingLoader {

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param filename the name of the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @param dummyDrawing optional {@link Drawing} to use during the load operation
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    Drawing load(@NotNull String filename, @NotNull AcSettings settings,
                 @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler,
                 @Nullable final Drawing dummyDrawing)
            throws Exception;

    /**
     * Indicates if this {@link AcDrawingLoader} can load drawings in the given format.
     *
     * @param fileFormat the file format to test
     * @return {@code true} if this {@code AcDrawingLoader} can load the given file format
     */
    boolean canLoad(@NotNull FileFormat fileFormat);

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in the stream to read the drawing from. The stream must contain an Autocad
     *           drawing file.
     * @param locationInfo location information for the source. This may be {@code null}.
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @param dummyDrawing optional {@link Drawing} to use during the load operation
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    Drawing load(@NotNull InputStream in, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings,
                 @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler,
                 @Nullable final Drawing dummyDrawing)
            throws Exception;

    /**
     * Loads a {@link Drawing} object from a location.
     *
     * @param locationInfo location information of the {@link Drawing} file
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @param dummyDrawing optional {@link Drawing} to use during the load operation
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo locationInfo, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler,
                         @Nullable final Drawing dummyDrawing)
            throws Exception {
        // The stream opened here is closed when loading ends, also when loading throws.
        // Implementations of the stream overload must therefore read everything they need before
        // they return.
        try (InputStream in = locationInfo.openLocation()) {
            return load(in, locationInfo, settings, reporter, errorHandler, dummyDrawing);
        }
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param file     the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @param dummyDrawing optional {@link Drawing} to use during the load operation
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull File file, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler,
                         @Nullable final Drawing dummyDrawing)
            throws Exception {
        // A file is wrapped as a location, so file loading uses the same path as every other
        // location.
        return load(new FileLocationInfo(file), settings, reporter, errorHandler, dummyDrawing);
    }

    /**
     * Opens by exact case and searches everywhere. If opening fails, the opener's exception
     * reaches the caller. The stream is closed after the preview has been read.
     */
    @Nullable
    default BufferedImage getPreview(@NotNull String filename, @NotNull LocationOpener opener) throws Exception {
        LocationInfo locationInfo = opener.open(filename, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
        try (InputStream in = locationInfo.openLocation()) {
            return getPreview(in);
        }
    }

    /**
     * Returns null when no preview can be provided, e.g. when the drawing has no thumbnail.
     */
    @Nullable
    BufferedImage getPreview(@NotNull InputStream in) throws Exception;

    /**
     * Meta data is read without a full load. The stream reader does not know the source, so its
     * result is renamed here using the location id.
     */
    @Nullable
    default DrawingMetaData extractInfoFast(@NotNull String filename, @NotNull LocationOpener opener) throws Exception {
        LocationInfo locationInfo = opener.open(filename, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
        try (InputStream in = locationInfo.openLocation()) {
            DrawingMetaData info = extractInfoFast(in);
            // The stream variant may return null; in that case there is nothing to rename and null
            // is passed on.
            if (info != null) {
                // The name is replaced by the location id and not by the given filename, so the
                // result names the place the opener resolved.
                info = info.withName(locationInfo.getLocationId()); // use location id as name
            }
            return info;
        }
    }

    /**
     * Reads only what is needed for the meta data; returns null when the stream gives no usable
     * information.
     */
    @Nullable
    DrawingMetaData extractInfoFast(@NotNull InputStream in) throws Exception;

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param filename the name of the file to load
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull String filename) throws Exception {
        // Default settings are used. Reporter, error handler and dummy drawing are all left out,
        // so errors are handled by the implementation alone.
        return load(filename, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param file the file to load
     * @return a new {@link Drawing} object
     * @throws Exception error during read operation
     */
    default Drawing load(@NotNull File file) throws Exception {
        // Goes to the location overload, which opens and closes the stream itself.
        return load(new FileLocationInfo(file));
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param filename the name of the stream/file to load
     * @param in       the stream to read the drawing from
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    @Deprecated
    default Drawing load(@NotNull String filename, @NotNull InputStream in) throws Exception {
        // The name is only wrapped as a location; nothing is opened by name. The caller owns the
        // stream and has to close it.
        return load(in, new NameLocationInfo(filename), DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in the stream to read the drawing from
     * @param locationInfo location information for the source.
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull InputStream in, @Nullable LocationInfo locationInfo) throws Exception {
        // A null location is allowed here; the stream is then read without any source information.
        return load(in, locationInfo, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a location.
     *
     * @param locationInfo location information of the drawing
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo locationInfo) throws Exception {
        // Opens and closes the stream itself, like the full location overload, but with default
        // settings.
        try (InputStream in = locationInfo.openLocation()) {
            return load(in, locationInfo, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
        }
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param filename the name of the file to load
     * @param settings   external settings
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull String filename, @NotNull AcSettings settings)
            throws Exception {
        // All overloads without a reporter, error handler or dummy drawing pass null for them and
        // end in one of the two abstract load methods.
        return load(filename, settings, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param file     the file to load
     * @param settings external settings
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull File file, @NotNull AcSettings settings)
            throws Exception {
        // File overloads always wrap the file in a FileLocationInfo, so file loads and location
        // loads behave the same.
        return load(new FileLocationInfo(file), settings);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param filename the name of the stream/file to load
     * @param in       the stream to read the drawing from
     * @param settings   external settings
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    @Deprecated
    default Drawing load(@NotNull String filename, @NotNull InputStream in, @NotNull AcSettings settings)
            throws Exception {
        // The caller keeps ownership of the stream; it is not closed here.
        return load(in, new NameLocationInfo(filename), settings, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in       the stream to read the drawing from
     * @param locationInfo location information for the source.
     * @param settings   external settings
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull InputStream in, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings)
            throws Exception {
        // The stream overloads never close the given stream; that stays with the caller.
        return load(in, locationInfo, settings, null, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a location.
     *
     * @param locationInfo location information of the {@link Drawing} file
     * @param settings   external settings
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo locationInfo, @NotNull AcSettings settings)
            throws Exception {
        // The location overloads open their own stream and close it through try-with-resources,
        // also on failure.
        try (InputStream in = locationInfo.openLocation()) {
            return load(in, locationInfo, settings, null, null, null);
        }
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param filename the name of the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull String filename, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        return load(filename, settings, reporter, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param file     the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull File file, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        return load(new FileLocationInfo(file), settings, reporter);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param filename the name of the stream/file to load
     * @param in       the stream to read the drawing from
     * @param settings   external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    @Deprecated
    default Drawing load(@NotNull String filename, @NotNull InputStream in, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        return load(in, new NameLocationInfo(filename), settings, reporter, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in       the stream to read the drawing from
     * @param settings   external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull InputStream in, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        // No location is known here, so null is passed; any name shown for the drawing has to come
        // from elsewhere.
        return load(in, null, settings, reporter, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a location.
     *
     * @param locationInfo location information of the {@link Drawing} file
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo locationInfo, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        // Closing happens here because this method opened the stream.
        try (InputStream in = locationInfo.openLocation()) {
            return load(in, locationInfo, settings, reporter, null, null);
        }
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in       the stream to read the drawing from
     * @param locationInfo location information for the source.
     * @param settings   external settings
     * @param reporter optional object for feedback about load progress
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull InputStream in, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter)
            throws Exception {
        return load(in, locationInfo, settings, reporter, null, null);
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param filename the name of the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull String filename, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler)
            throws Exception {
        return load(filename, settings, reporter, errorHandler, null);
    }

    /**
     * Loads a {@link Drawing} object from a file.
     *
     * @param file     the file to load
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not found or not readable or if the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull File file, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler)
            throws Exception {
        // Routed through the location overload, so the file is opened and closed in one place.
        return load(new FileLocationInfo(file), settings, reporter, errorHandler);
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param filename the name of the stream/file to load
     * @param in       the stream to read the drawing from
     * @param settings   external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    @Deprecated
    default Drawing load(@NotNull String filename, @NotNull InputStream in, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler)
            throws Exception {
        // A null dummy drawing is passed, so the implementation chooses what to use during
        // loading.
        return load(in, new NameLocationInfo(filename), settings, reporter, errorHandler, null);
    }

    /**
     * Loads a {@link Drawing} object from a location.
     *
     * @param locationInfo location information of the {@link Drawing} file
     * @param settings external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @return a new {@link Drawing} object
     * @throws Exception if the file is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo locationInfo, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler)
            throws Exception {
        // The error handler is passed on as given; null means no handler is used.
        try (InputStream in = locationInfo.openLocation()) {
            return load(in, locationInfo, settings, reporter, errorHandler, null);
        }
    }

    /**
     * Loads a {@link Drawing} object from a stream.
     *
     * @param in       the stream to read the drawing from
     * @param locationInfo location information for the source.
     * @param settings   external settings
     * @param reporter optional object for feedback about load progress
     * @param errorHandler optional object for handling occurred errors
     * @return a new {@link Drawing} object
     * @throws Exception if the stream is not readable or the {@link Drawing} file is not a
     * Autocad Drawing file.
     */
    @NotNull
    default Drawing load(@NotNull InputStream in, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings,
                         @Nullable AcReporter reporter, @Nullable ReadErrorHandler errorHandler)
            throws Exception {
        // Last convenience step before the abstract stream loader; the stream is not closed here.
        return load(in, locationInfo, settings, reporter, errorHandler, null);
    }
}
