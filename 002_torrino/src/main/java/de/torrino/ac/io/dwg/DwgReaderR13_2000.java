package de.torrino.ac.io.dwg;

import de.torrino.ac.SummaryInfo;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implementation for R13 (AC1012), R14 (AC1014) and R2000 (AC1015) files
 *
 */
class DwgReaderR13_2000 implements DedicatedVersionReader {

    /**
     * the global DWG file reader.
     */
    @NotNull
    private final DwgReader dwgReader;

    /**
     * Address of preview image as read from the file header.
     */
    private final long imageSeeker;

    /**
     * Section locator records.
     * This is where the section positions are found.
     */
    private final SectionLocatorRecord[] records;

    /**
     * Whether there are at least 4 section locator records.
     */
    private final boolean isC4AndLater;

    /**
     * Constructor.
     *
     * @param dwgReader the reader to use, see {@link #dwgReader}
     * @throws IOException in case of I/O problems
     */
    public DwgReaderR13_2000(@NotNull final DwgReader dwgReader) throws IOException {
        this.dwgReader = dwgReader;

        assert dwgReader.getPosition().equals(DwgReader.AFTER_VERSION);

        imageSeeker = dwgReader.readRawLong() & 0xFFFFFFFFL;

        // require byte-alignment!
        dwgReader.setPosition(DwgFilePosition.fromBytes(19));

        dwgReader.setCodePage(dwgReader.readDwgCodePage());

        int encwrows = dwgReader.readRawLong();
        if (encwrows < 0) {
            throw new IOException("Invalid number of section locator records: " + encwrows);
        }
        isC4AndLater = (encwrows >= 4);
        final List<SectionLocatorRecord> recordList = new ArrayList<>();
        for (int idx = 0; idx < encwrows; idx++) {
            recordList.add(new SectionLocatorRecord((short) dwgReader.readBits(8), Primitives.unsigned(dwgReader.readRawLong()), dwgReader.readRawLong()));
        }
        records = recordList.toArray(new SectionLocatorRecord[0]);

        if (dwgReader.isLogging()) {
            StringBuilder sb = new StringBuilder("// Section Locator Record Info:");
            for (SectionLocatorRecord rec : records) {
                sb.append("'\n//").append(rec);
            }
            dwgReader.log(sb.toString());
        }

        // CRC
        dwgReader.readRawShort();

        if (!dwgReader.readSentinel().equals(DwgUtility.AFTER_SECTION_LOCATOR)) {
            throw new IOException("Synchronization lost after section locator records!");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #records
     */
    @Override
    public void readHeader() throws IOException {
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[0].pos));
        if (!dwgReader.readSentinel().equals(DwgUtility.HEADER_START)) {
            throw new IOException("Synchronization lost before header!");
        }

        dwgReader.readHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readClasses() throws IOException {
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[1].pos));
        dwgReader.readClasses();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readDataStorage() throws IOException {
        // not handled here, there is no AcDs section
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Collection<HandleLocation> readObjectMap() throws IOException {
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[2].pos));
        return dwgReader.readObjectMap();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readObjects(@NotNull final Collection<HandleLocation> objectMapResult) throws IOException {
        dwgReader.readObjects(objectMapResult);
    }

    @Nullable
    @Override
    public SummaryInfo readSummaryInfo() throws IOException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public BufferedImage readPreviewImage() throws IOException {
        SectionLocatorRecord preview = records[records.length - 1];
        dwgReader.setPosition(DwgFilePosition.fromBytes(preview.pos + preview.size));

        return dwgReader.readPreview();
    }

    /**
     * Represents a section location record.
     */
    private static class SectionLocatorRecord {

        /** record number */
        final short number;

        /** location of section in DWG file */
        final long pos;

        /** size of section in byte */
        final int size;

        /**
         * Constructor.
         */
        SectionLocatorRecord(final short number, final long pos, final int size) {
            this.number = number;
            this.pos = pos;
            this.size = size;
        }

        @Override
        public String toString() {
            return String.format("SectionLocator %d:pos=%d:size=%d", number, pos, size);
        }
    }
}
