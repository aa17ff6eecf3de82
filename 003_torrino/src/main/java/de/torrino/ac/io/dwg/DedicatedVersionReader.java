package de.torrino.ac.io.dwg;

import de.torrino.ac.SummaryInfo;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

/**
 * Reader of the parts of a DWG file whose layout depends on the file version.
 * The {@link DwgReader} calls the steps in the order header, summary info, classes, object map,
 * objects and data storage.
 */
interface DedicatedVersionReader {
    /**
     * Reads the header variables into the drawing's header.
     *
     * @throws IOException on I/O error
     */
    void readHeader() throws IOException;

    /**
     * Reads the summary info.
     *
     * @return the summary info, or {@code null} if the file version has none
     * @throws IOException on I/O error
     */
    @Nullable
    SummaryInfo readSummaryInfo() throws IOException;

    /**
     * Reads the class definitions.
     *
     * @throws IOException on I/O error
     */
    void readClasses() throws IOException;

    /**
     * Reads the map of object handles to file locations.
     *
     * @return the object locations
     * @throws IOException on I/O error
     */
    @NotNull
    Collection<HandleLocation> readObjectMap() throws IOException;

    /**
     * Reads the objects at the given locations.
     *
     * @param locations the object locations from {@link #readObjectMap()}
     * @throws IOException on I/O error
     */
    void readObjects(@NotNull Collection<HandleLocation> locations) throws IOException;

    /**
     * Reads the data storage section, if the file version has one.
     *
     * @throws IOException on I/O error
     */
    void readDataStorage() throws IOException;

    /**
     * Reads the preview image.
     *
     * @return the preview image, or {@code null} if there is none
     * @throws IOException on I/O error
     */
    @Nullable
    BufferedImage readPreviewImage() throws IOException;
}
