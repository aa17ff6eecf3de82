/*
 * Parses the R13 to 2000 DWG layout by reading, at construction, the part after the version
 * string: an image seeker value, a code page that is set on the shared DwgReader, and a table of
 * section locator records closed by a CRC and a sentinel. Each later read call moves the shared
 * reader to a byte offset taken from that table and hands parsing to it: record 0 holds the
 * header, record 1 the classes and record 2 the object map. readObjects takes the locations that
 * readObjectMap returns.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.SummaryInfo;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Primitives;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reader for DWG versions R13 to 2000.
 */
class DwgReaderR13_2000 implements DedicatedVersionReader {

    @NotNull private final DwgReader dwgReader;

    /**
     * The image seeker, read as unsigned value.
     */
    private final long imageSeeker;

    private final SectionLocatorRecord records[];

    private final boolean isC4AndLater;

    public DwgReaderR13_2000(@NotNull DwgReader dwgReader) throws IOException {
        this.dwgReader = dwgReader;

        // Only checked when assertions are enabled; the constructor relies on the reader standing
        // just after the version string.
        assert dwgReader.getPosition().equals(DwgReader.AFTER_VERSION);

        // Masking keeps the 32 bits as unsigned, so a raw value of -1 becomes 4294967295.
        this.imageSeeker = dwgReader.readRawLong() & 0xffffffffL;

        // Codepage ident
        dwgReader.setPosition(DwgFilePosition.fromBytes(19));
        final int codePageId = dwgReader.readDwgCodePage();  // BITSHORT   [2]DWG Code page
        // Set before any section is read, so the shared reader uses this code page from then on.
        dwgReader.setCodePage(codePageId);

        // Zero passes this check, but the read methods index records 0 to 2 and the last record,
        // so a usable file needs at least three.
        final int records = dwgReader.readRawLong();
        if (records < 0) {
            throw new IOException("Invalid number of section locator records: " + records);
        }

        this.isC4AndLater = (records >= 4);
        final List<SectionLocatorRecord> recordList = new ArrayList<>();
        for (int i = 0; i < records; i++) {
            // Java evaluates arguments left to right, so each record is read as an 8-bit number,
            // then an unsigned position, then a signed size.
            recordList.add(new SectionLocatorRecord((short) dwgReader.readBits(8), Primitives.unsigned(dwgReader.readRawLong()), dwgReader.readRawLong()));
        }
        this.records = recordList.toArray(new SectionLocatorRecord[0]);
        if (dwgReader.isLogging()) {
            StringBuilder sb = new StringBuilder("// Section Locator Record Info:");
            for (SectionLocatorRecord record : this.records) {
                sb.append("'\n//").append(record);
            }
            dwgReader.log(sb.toString());
        }

        // skip CRC
        dwgReader.readRawShort();
        if (!dwgReader.readSentinel().equals(DwgUtility.AFTER_SECTION_LOCATOR)) {
            throw new IOException("Synchronization lost after section locator records!");
        }
    }

    /**
     * The header sentinel must sit at the first record's position before the shared reader parses
     * the header.
     */
    @Override
    public void readHeader() throws IOException {
        // get header stream...
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[0].pos));
        // HEADER SENTINEL
        if (!dwgReader.readSentinel().equals(DwgUtility.HEADER_START)) {
            throw new IOException("Synchronization lost before header!");
        }

        dwgReader.readHeader();
    }

    @Override
    public void readClasses() throws IOException {
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[1].pos));
        dwgReader.readClasses();
    }

    @Override
    public void readDataStorage() throws IOException {
        // do nothing
    }

    @Override
    @NotNull
    public Collection<HandleLocation> readObjectMap() throws IOException {
        dwgReader.setPosition(DwgFilePosition.fromBytes(records[2].pos));
        return dwgReader.readObjectMap();
    }

    @Override
    public void readObjects(@NotNull Collection<HandleLocation> locations) throws IOException {
        dwgReader.readObjects(locations);
    }

    @Override
    @Nullable
    public SummaryInfo readSummaryInfo() throws IOException {
        return null;
    }

    @Override
    @Nullable
    public BufferedImage readPreviewImage() throws IOException {
        // The preview starts where the last section ends: position 1000 with size 200 gives byte
        // 1200.
        final SectionLocatorRecord locatorRecord = records[records.length - 1];
        dwgReader.setPosition(DwgFilePosition.fromBytes(locatorRecord.pos + locatorRecord.size));
        return dwgReader.readPreview();
    }

    private static class SectionLocatorRecord {
        final short number;
        final long pos;
        final int size;

        SectionLocatorRecord(short number, long pos, int size) {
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
