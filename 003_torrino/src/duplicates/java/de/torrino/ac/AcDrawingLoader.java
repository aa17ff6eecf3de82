package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.io.FileFormat;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;
import de.torrino.util.io.NameLocationInfo;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * An AutoCAD drawing loader (such as DXF or DWG reader or file access implementations).
 */
public interface AcDrawingLoader {

    /**
     * Fully loads a drawing.
     *
     * @param source The name for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @param oldDrawing A previously used drawing that will be dismantled in the process.
     *                   {@code null} means "new drawing".
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    Drawing load(
            @NotNull String source,
            @NotNull AcSettings settings,
            @Nullable AcReporter reporter,
            @Nullable ReadErrorHandler handler,
            @Nullable Drawing oldDrawing) throws Exception;

    /**
     * Check if this loader will be able to read a source of a given format.
     * @param fileFormat The desired file format to load.
     * @return {@code true} if the given {@code fileFormat} is the expected format.
     */
    boolean canLoad(@NotNull FileFormat fileFormat);

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param info If known, a {@link LocationInfo} describing the source of the {@code input}.
     *             This may be {@code null}. In cases where you have the
     *             location information readily available on creation of the
     *             {@link InputStream input}, you may want to use this instead
     *             of the {@link #load(String)} method.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @param oldDrawing A previously used drawing that will be dismantled in the process.
     *                   {@code null} means "new drawing".
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    Drawing load(
            @NotNull InputStream input,
            @Nullable LocationInfo info,
            @NotNull AcSettings settings,
            @Nullable AcReporter reporter,
            @Nullable ReadErrorHandler handler,
            @Nullable Drawing oldDrawing) throws Exception;

    /**
     * Extract a preview image for the drawing.
     * The location is opened exactly once and closed afterwards.
     *
     * @param baseLocation The name where to find data from the same base location.
     * @param locationOpener A lookup service to locate other data.
     * @return A preview image for the drawing or {@code null}.
     * @throws Exception if something goes wrong.
     */
    @Nullable
    default BufferedImage getPreview(
            @NotNull String baseLocation,
            @NotNull LocationOpener locationOpener) throws Exception {
        // Strict case settings and the Everywhere realm are used; try-with-resources closes the
        // stream even if reading the preview throws.
        try (InputStream ins = locationOpener.open(baseLocation, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere).openLocation()) {
            // Reads from the already opened stream; closing it is left to the surrounding try
            // block.
            return getPreview(ins);
        }
    }

    /**
     * Extract a preview image for the drawing.
     *
     * @param is An {@link InputStream} providing the contents of the drawing.
     * @return A preview image for the drawing or {@code null}.
     * @throws Exception if something goes wrong.
     */
    @Nullable
    BufferedImage getPreview(@NotNull InputStream is) throws Exception;

    /**
     * Extracts some kind of "fast information" from a drawing.
     *
     * @param baseLocation The name where to find data from the same base location.
     * @param locationOpener A lookup service to locate other data.
     * @return A {@link DrawingMetaData} with some fast information about
     *         the drawing, named after the location id, or {@code null}.
     * @throws Exception if something goes wrong.
     */
    @Nullable
    default DrawingMetaData extractInfoFast(
            @NotNull String baseLocation,
            @NotNull LocationOpener locationOpener) throws Exception {
        // The location info is kept in a variable because its location id is still needed after
        // reading.
        LocationInfo locationInfo = locationOpener.open(baseLocation, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
        // The stream is closed when this block exits, on return and on exception alike.
        try (InputStream ins = locationInfo.openLocation()) {
            DrawingMetaData result = extractInfoFast(ins);
            // A null result stays null; otherwise the object returned by withName is returned,
            // named after the location id.
            return result != null ? result.withName(locationInfo.getLocationId()) : null;
        }
    }

    /**
     * Extracts some kind of "fast information" from a drawing.
     *
     * @param is An {@link InputStream} providing the contents of the drawing.
     * @return Fast information for the drawing, or {@code null}.
     * @throws Exception if something goes wrong.
     */
    @Nullable
    DrawingMetaData extractInfoFast(@NotNull InputStream is) throws Exception;

    // --------------------------------------------------------------------------
    // additional interface methods
    // --------------------------------------------------------------------------

    /**
     * Fully loads a drawing.
     *
     * @param source The name for the source to be loaded.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull String source) throws Exception {
        // Default settings, no reporter, no handler and no old drawing. The abstract String
        // variant decides how the name is opened.
        return load(source, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param locationId The name of the location of the input.
     * @param input An input stream providing the contents of the drawing.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     *
     * @deprecated Use {@link #load(LocationInfo)} instead.
     */
    @Deprecated
    @NotNull
    default Drawing load(@NotNull final String locationId, @NotNull InputStream input) throws Exception {
        // Wraps the id in a NameLocationInfo so the stream variant gets location info. This method
        // does not close input itself.
        return load(input, new NameLocationInfo(locationId), DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param info If known, a {@link LocationInfo} describing the source of the {@code input}.
     *             This may be {@code null}. In cases where you have the
     *             location information readily available on creation of the
     *             {@link InputStream input}, you may want to use this instead
     *             of the {@link #load(String)} method.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull InputStream input, @Nullable LocationInfo info) throws Exception {
        // A null info is passed through unchanged.
        return load(input, info, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
    }

    /**
     * Fully loads a drawing.
     * <p>
     * This method opens the stream of the given location and closes it afterwards.
     *
     * @param source A location info for the source to be loaded.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo source) throws Exception {
        // This variant opens the stream from the location itself and closes it afterwards, also on
        // exception.
        try (InputStream input = source.openLocation()){
            // The same location info is passed along with its own stream, so both describe the
            // same source.
            return load(input, source, DefaultAcSettings.DEFAULT_SETTINGS, null, null, null);
        }
    }

    /**
     * Fully loads a drawing.
     *
     * @param source The name for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull String source, @NotNull AcSettings settings) throws Exception {
        // Every convenience overload passes null for oldDrawing. Only direct callers of the two
        // full variants can hand over a drawing to be dismantled.
        return load(source, settings, null, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param locationId The name of the location of the input.
     * @param input An input stream providing the contents of the drawing.
     * @param settings The settings for the drawing to be loaded.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     *
     * @deprecated Use {@link #load(LocationInfo, AcSettings)} instead.
     */
    @Deprecated
    @NotNull
    default Drawing load(@NotNull String locationId, @NotNull InputStream input, @NotNull AcSettings settings) throws Exception {
        // Deprecated path: the id becomes a NameLocationInfo; input is not closed here.
        return load(input, new NameLocationInfo(locationId), settings, null, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param info If known, a {@link LocationInfo} describing the source of the {@code input}.
     *             This may be {@code null}. In cases where you have the
     *             location information readily available on creation of the
     *             {@link InputStream input}, you may want to use this instead
     *             of the {@link #load(String)} method.
     * @param settings The settings for the drawing to be loaded.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull InputStream input, @Nullable LocationInfo info, @NotNull AcSettings settings) throws Exception {
        // Caller-supplied settings; reporter, handler and oldDrawing are null.
        return load(input, info, settings, null, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param source A location info for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo source, @NotNull AcSettings settings) throws Exception {
        // Opens and closes the stream itself, like the single-argument LocationInfo variant.
        try (InputStream input = source.openLocation()){
            return load(input, source, settings, null, null, null);
        }
    }

    /**
     * Fully loads a drawing.
     *
     * @param source The name for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(
                @NotNull String source,
                @NotNull AcSettings settings,
                @Nullable AcReporter reporter) throws Exception {
        // The handler stays null, so no editor is informed about errors.
        return load(source, settings, reporter, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param locationId The name of the location of the input.
     * @param input An input stream providing the contents of the drawing.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     *
     * @deprecated Use {@link #load(LocationInfo, AcSettings, AcReporter)} instead.
     */
    @Deprecated
    @NotNull
    default Drawing load(@NotNull String locationId, @NotNull InputStream input, @NotNull AcSettings settings, @Nullable AcReporter reporter) throws Exception {
        // As the other deprecated variants: the id is wrapped, input stays open.
        return load(input, new NameLocationInfo(locationId), settings, reporter, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull InputStream input, @NotNull AcSettings settings, @Nullable AcReporter reporter) throws Exception {
        // Unlike the other stream variants, no location info at all is passed, only a literal
        // null.
        return load(input, null, settings, reporter, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param source A location info for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo source, @NotNull AcSettings settings, @Nullable AcReporter reporter) throws Exception {
        // The stream is owned here and closed after loading, also on exception.
        try (InputStream input = source.openLocation()){
            return load(input, source, settings, reporter, null, null);
        }
    }

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param source A location info for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull InputStream input, @Nullable LocationInfo source, @NotNull AcSettings settings, @Nullable AcReporter reporter) throws Exception {
        // A null source is passed through as is.
        return load(input, source, settings, reporter, null, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param source The name for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(
                @NotNull String source,
                @NotNull AcSettings settings,
                @Nullable AcReporter reporter,
                @Nullable ReadErrorHandler handler) throws Exception {
        // Only oldDrawing is defaulted here, to null.
        return load(source, settings, reporter, handler, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param locationId The name of the location of the input.
     * @param input An input stream providing the contents of the drawing.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     *
     * @deprecated Use {@link #load(LocationInfo, AcSettings, AcReporter, ReadErrorHandler)} instead.
     */
    @Deprecated
    @NotNull
    default Drawing load(@NotNull String locationId, @NotNull InputStream input, @NotNull AcSettings settings, @Nullable AcReporter reporter, @Nullable ReadErrorHandler handler) throws Exception {
        // Deprecated; the id is wrapped in a NameLocationInfo and the caller still owns input.
        return load(input, new NameLocationInfo(locationId), settings, reporter, handler, null);
    }

    /**
     * Fully loads a drawing.
     *
     * @param source A location info for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @return A new drawing containing the contents of the given {@code source}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull LocationInfo source, @NotNull AcSettings settings, @Nullable AcReporter reporter, @Nullable ReadErrorHandler handler) throws Exception {
        // Opens the stream from source and closes it afterwards; source doubles as the location
        // info.
        try (InputStream input = source.openLocation()){
            return load(input, source, settings, reporter, handler, null);
        }
    }

    /**
     * Fully loads a drawing.
     *
     * @param input An input stream providing the contents of the drawing.
     * @param source A location info for the source to be loaded.
     * @param settings The settings for the drawing to be loaded.
     * @param reporter An {@link AcReporter} implementation that will
     *                 be notified about loading conditions (from fatal to
     *                 slight showstoppers like unknown entity or section
     *                 types). The reporter can also abort the read operation.
     *                 {@code null} means "no reporting needed".
     * @param handler Inform this handler in case the the reading is caused
     *                by an editor interface. If the reported mode is {@code NORMAL},
     *                this will mean that the read process run into an unspecified
     *                error while in an editing mode. The handler may only inform the
     *                user about that fact and close the editor.
     * @return A new drawing containing the contents of the given {@code input}.
     * @throws Exception if something goes wrong.
     */
    @NotNull
    default Drawing load(@NotNull InputStream input, @Nullable LocationInfo source, @NotNull AcSettings settings, @Nullable AcReporter reporter, @Nullable ReadErrorHandler handler) throws Exception {
        // Passes everything on except oldDrawing, which is null, so a new drawing is always
        // requested.
        return load(input, source, settings, reporter, handler, null);
    }

}
