/*
 * Loads DWG drawings for the drawing-loading framework. The location-based load resolves the id
 * through the settings' location opener, opens a stream and hands it to the stream-based load.
 * That load drives a DwgReader that keeps summary info and uses the caller's error handler, then
 * applies settings-driven auto repair to the result. Preview and fast metadata extraction run
 * DwgReader directly on a raw stream.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.AcReporter;
import de.torrino.ac.AcSettings;
import de.torrino.ac.DedicatedAcDrawingLoader;
import de.torrino.ac.Drawing;
import de.torrino.ac.SummaryInfo;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * An {@link DedicatedAcDrawingLoader AutoCAD Drawing Loader} for DWG files
 *
 */
public class DwgFileLoader implements DedicatedAcDrawingLoader {

    public static final String RELEASE_DATE = ModuleVersion.getReleaseDate();

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public FileFormat getFileFormat() {
        return FileFormat.Dwg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public String getReleaseDate() {
        return RELEASE_DATE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canLoad(@NotNull de.torrino.util.io.FileFormat fileFormat) {
        // Accepts every format argument without inspecting it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Drawing load(@NotNull final String locationId, @NotNull final AcSettings settings, @Nullable final AcReporter reporter,
                        @Nullable final ReadErrorHandler readErrorHandler, @Nullable final Drawing target) throws Exception {
        // Strict case handling and the Everywhere realm are fixed here, not taken from the caller.
        LocationInfo locationInfo = settings.getLocationOpener().open(locationId,
                LocationOpener.CaseSettings.Strict,
                LocationOpener.Realm.Everywhere);
        // Try-with-resources closes the stream whether the delegated load returns or throws.
        try (InputStream inputStream = locationInfo.openLocation()) {
            return load(inputStream, locationInfo, settings, reporter, readErrorHandler, target);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public BufferedImage getPreview(@NotNull InputStream stream) throws Exception {
        return DwgReader.readPreview(stream);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public DrawingMetaData extractInfoFast(@NotNull InputStream stream) throws Exception {
        // Uses the reader's static default settings with no location or reporter, and reads only
        // the header and summary info.
        OrderedPair<AcHeader, SummaryInfo> pair = new DwgReader(stream, DwgReader.SETTINGS, null, null).extractHeaderAndSummaryInfo();
        // A null pair still yields metadata, with both header and summary info set to null.
        return new DrawingMetaData(null,
                (pair != null) ? pair.first : null,
                (pair != null) ? pair.second : null);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Drawing load(@NotNull final InputStream inputStream, @Nullable final LocationInfo locationInfo,
                        @NotNull final AcSettings settings, @Nullable final AcReporter reporter,
                        @Nullable final ReadErrorHandler readErrorHandler, @Nullable final Drawing target) throws Exception {
        // Stays null when a bare stream is loaded without location info.
        final String contextLocationId = (locationInfo != null) ? locationInfo.getLocationId() : null;
        DwgReader reader = new DwgReader(target, inputStream, locationInfo, settings, reporter, contextLocationId);
        // Adds KeepSummaryInfo to the reader's existing flags rather than replacing them.
        reader.setReaderFlags(reader.getReaderFlags().set(DwgReaderFlags.KeepSummaryInfo));
        reader.setReadErrorHandler(readErrorHandler);
        final Drawing drawing = reader.read();

        // Repair runs only after the whole read has finished.
        drawing.autoRepairBySettings();

        return drawing;
    }
}
