package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtility;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader for the data storage section.
 *
 * Divides the section into several {@linkplain FileSegment segments}, which are read in this order:
 * <pre>
 * Section header
 * Segment index file segment
 * Data index file segment
 * Data file segments
 * Schema index file segment
 * Schema data file segments
 * Search file segment
 * </pre>
 * Blob file segments are read on demand.
 */
public class DataStorageReader {
    /**
     * Types of dumps.
     */
    private enum DumpType {
        None,
        RawSegments,
        ReadSegments
    }
    /**
     * Resolved once at class load from the "dsread.dump" parameter. The text must match a DumpType
     * constant name exactly, because valueOf is case-sensitive. An unknown value is logged and the
     * reader falls back to None.
     */
    private static final DumpType DUMP_SEGMENTS;
    static {
        final String stringParameter = Utility.getStringParameter("dsread.dump", null);
        DumpType type = DumpType.None;
        if (stringParameter != null) {
            try {
                type = DumpType.valueOf(stringParameter);
            } catch (IllegalArgumentException e) {
                Debug.error(e);
            }
        }
        DUMP_SEGMENTS = type;
    }

    private DwgFilePosition startPosition;

    private SectionHeader sectionHeader;

    private SegmentIndexFileSegment segmentIndexFileSegment;
    private DataIndexFileSegment dataIndexFileSegment;
    private SchemaIndexFileSegment schemaIndexFileSegment;
    private SearchFileSegment searchFileSegment;
    /**
     * Cache of blob segments filled lazily by getBlob, so each blob segment index is parsed at
     * most once per section.
     */
    private Map<Integer, Blob01FileSegment> blobsBySegmentIndexMapping = new HashMap<>();

    /**
     * Mapping of segmentIndex to a collection of {@link DataIndexFileSegment.DataIndex}.
     */
    private Map<Integer, Collection<DataIndexFileSegment.DataIndex>> segmentIndexToDataIndexMapping;
    private Map<Integer, SchemaDataFileSegment> schemaDataFileSegmentMapping;

    // all read segments, used for dumping
    private Collection<FileSegment> segments = new ArrayList<>(32);

    /**
     * Handle value to record data, collected while data segments are read. A handle seen twice
     * keeps the data of the last record put.
     */
    private Map<Long, byte[]> handleToDataMap = new HashMap<>();

    private DataStorageReader() {
    }

    /**
     * Order matters. The segment index is read first because every other segment is located
     * through it. The schema index must exist before the schema data and search segments, which
     * are built from it.
     */
    private void read(@NotNull final DwgReader reader) throws IOException {
        AcDsData data = reader.createAcDsDataSection();

        // Captured before the section header is read. All segment positions are offsets from this
        // point.
        this.startPosition = reader.getPosition();

        this.sectionHeader = new SectionHeader(reader);
        // Only the segment index is found by a byte offset from the header; all later segments are
        // found by their number in the segment index.
        SegmentHeader segmentIndexFileSegmentHeader = readSegmentHeader(reader,
                this.startPosition.withByteOffset(this.sectionHeader.segmentIndexOffset),
                SegmentType.Known.SegmentIndex);
        this.segmentIndexFileSegment = new SegmentIndexFileSegment(reader,
                this.sectionHeader, segmentIndexFileSegmentHeader);
        this.segments.add(segmentIndexFileSegment);

        {   // Also read in data indexes:
            SegmentHeader dataIndexFileSegmentHeader = readSegmentHeader(reader,
                    segmentIndexFileSegment.getStartPosition(this.startPosition, this.sectionHeader.dataIndexSegmentIndex),
                    SegmentType.Known.DataIndex);

            this.dataIndexFileSegment = new DataIndexFileSegment(reader,
                    dataIndexFileSegmentHeader);

            segmentIndexToDataIndexMapping = dataIndexFileSegment.getSegmentToDataIndexMapping();
            this.segments.add(dataIndexFileSegment);
        }

        for (Map.Entry<Integer, Collection<DataIndexFileSegment.DataIndex>> entry : segmentIndexToDataIndexMapping.entrySet()) {
            final SegmentHeader dataFileSegmentHeader = readSegmentHeader(reader,
                    this.segmentIndexFileSegment.getStartPosition(this.startPosition, entry.getKey()),
                    SegmentType.Known.Data);
            // Receives this reader. getBlob and getDataIndexesForSegmentIndex rely on
            // segmentIndexFileSegment and segmentIndexToDataIndexMapping, which are already
            // assigned at this point.
            final DataFileSegment dataFileSegment = new DataFileSegment(reader, this,
                    dataFileSegmentHeader);
            this.segments.add(dataFileSegment);
            for (DataFileSegment.DataRecordReference record : dataFileSegment.getDataRecords()) {
                handleToDataMap.put(record.handle, record.associatedRecord.getData());
            }
        }

        {
            this.schemaIndexFileSegment = new SchemaIndexFileSegment(reader,
                    readSegmentHeader(reader,
                            this.segmentIndexFileSegment.getStartPosition(this.startPosition, this.sectionHeader.schemaIndexSegmentIndex),
                            SegmentType.Known.SchemaIndex));
            this.segments.add(this.schemaIndexFileSegment);

            this.schemaDataFileSegmentMapping = new HashMap<>();
            for (Integer segmentIndex : this.schemaIndexFileSegment.getSegmentIndexes()) {
                final SegmentHeader schemaDataSegmentHeader = readSegmentHeader(reader,
                        this.segmentIndexFileSegment.getStartPosition(this.startPosition, segmentIndex),
                        SegmentType.Known.SchemaData);
                final SchemaDataFileSegment schemaDataFileSegment = new SchemaDataFileSegment(reader,
                        segmentIndex, schemaDataSegmentHeader, this.schemaIndexFileSegment);
                this.schemaDataFileSegmentMapping.put(schemaDataFileSegment.segmentIndex, schemaDataFileSegment);
                this.segments.add(schemaDataFileSegment);
            }
        }

        {
            final SegmentHeader searchFileSegmentHeader = readSegmentHeader(reader,
                    this.segmentIndexFileSegment.getStartPosition(this.startPosition, this.sectionHeader.searchSegmentIndex),
                    SegmentType.Known.Search);
            this.searchFileSegment = new SearchFileSegment(reader,
                    searchFileSegmentHeader,
                    this.schemaIndexFileSegment);
            this.segments.add(this.searchFileSegment);
        }

        // Runs after all segments are read, so blobs loaded while parsing data segments are
        // already in segments and appear in a ReadSegments dump.
        switch (DUMP_SEGMENTS) {
            case RawSegments:
                dumpRawSegments(reader, sectionHeader, this.segmentIndexFileSegment);
                break;
            case ReadSegments:
                this.sectionHeader.dump(reader);
                for (FileSegment segment : this.segments) {
                    segment.dump(reader);
                }
                break;
            case None:
                break;
        }

        // Handles are resolved only after the whole section is parsed. An unresolvable handle is
        // logged and its data dropped; reading continues.
        for (Map.Entry<Long, byte[]> entry : this.handleToDataMap.entrySet()) {
            final AcHandle acHandle = reader.getHandle(entry.getKey());
            if (acHandle != null) {
                data.updateAcisRecord(acHandle, entry.getValue());
            } else {
                Debug.error("Unresolvable handle value %0!", AcHandle.toString(entry.getKey()));
            }
        }
    }

    /**
     * Returns the blob file segment at the given index.
     *
     * @param reader      the file reader
     * @param segmentIndex the file segment index
     * @return the blob file segment
     * @throws IOException in case of I/O errors
     */
    @NotNull
    Blob01FileSegment getBlob(@NotNull final DwgReader reader, int segmentIndex) throws IOException {
        // Cached segments are returned without touching the reader position.
        Blob01FileSegment blobFileSegment = blobsBySegmentIndexMapping.get(segmentIndex);
        if (blobFileSegment == null) {
            reader.setPosition(getSegmentStartPosition(segmentIndex));
            final SegmentHeader segmentHeader = readSegmentHeader(reader,
                    segmentIndexFileSegment.getStartPosition(startPosition, segmentIndex),
                    SegmentType.Known.Blob01);

            blobFileSegment = new Blob01FileSegment(reader, segmentHeader);
            blobsBySegmentIndexMapping.put(segmentIndex, blobFileSegment);
            // Registered in segments so later dumps include blobs loaded on demand.
            segments.add(blobFileSegment);
        }
        return blobFileSegment;
    }

    /**
     * Dumps all file segments "raw", i.e. without file segment classes.
     * Used for debugging and development.
     *
     * @param reader        the dwg reader
     * @param sectionHeader the section header
     * @param segmentIndexFileSegment the segment index file segment
     * @throws IOException in case of I/O errors
     */
    private void dumpRawSegments(@NotNull final DwgReader reader, @NotNull final SectionHeader sectionHeader,
                                 @NotNull final SegmentIndexFileSegment segmentIndexFileSegment) throws IOException {
        sectionHeader.dump(reader);
        segmentIndexFileSegment.dump(reader);

        // Invalid entries in the segment index are skipped. A null expected type disables the type
        // check for segments with no known layout.
        int numberOfSegments = sectionHeader.segmentIndexEntryCount;
        for (int segmentIndex = 0; segmentIndex < numberOfSegments; ++segmentIndex) {
            if (segmentIndexFileSegment.get(segmentIndex).isValid()) {
                final SegmentHeader segmentHeader = readSegmentHeader(reader,
                        segmentIndexFileSegment.getStartPosition(startPosition, segmentIndex), null);
                // Payload length is the segment length minus the header size. For example, a
                // length of 1024 with a fileHeaderSize of 48 reads 976 bytes.
                final byte[] bytes = new byte[(int) (segmentIndexFileSegment.getLength(segmentIndex) - sectionHeader.fileHeaderSize)];
                reader.readBytes(bytes);
                reader.wrap(String.format("Segment #%d", segmentIndex), dumper -> {
                    segmentHeader.dump(reader);
                    reader.dump(DwgUtility.formatBytes(bytes));
                });
            }
        }
    }

    /**
     * Returns the data indexes to a given segment index.
     *
     * @param segmentIndex the index of the segment to retrieve the data indices for
     * @return a non-<code>null</code> collection of indexes
     */
    @NotNull
    Collection<DataIndexFileSegment.DataIndex> getDataIndexesForSegmentIndex(final int segmentIndex) {
        // An unknown segment index is treated as an internal error rather than returning an empty
        // collection.
        final Collection<DataIndexFileSegment.DataIndex> result = segmentIndexToDataIndexMapping.get(segmentIndex);
        if (result == null) {
            throw new AcInternalException("No data indexes for segment index " + segmentIndex + "!");
        }
        return result;
    }

    /**
     * Creates a {@link SegmentHeader} object at a given position and checks, whether it has a certain type.
     *
     * @param reader          the file reader
     * @param position        the position to read the segment header
     * @param expectedSegmentType A checked segment type. Use {@code null} for undocumented segments.
     *
     * @return the read segment header
     * @throws IOException in case of I/O errors
     */
    @NotNull
    static SegmentHeader readSegmentHeader(@NotNull final DwgReader reader,
                                           @NotNull final DwgFilePosition position,
                                           @Nullable SegmentType.Known expectedSegmentType) throws IOException {
        reader.setPosition(position);
        SegmentHeader segmentHeader = new SegmentHeader(reader);
        // A mismatched type is logged and replaced by the expected one instead of failing. With a
        // null expected type, the header is returned as read.
        if (segmentHeader.segmentType.getKnownType()!= expectedSegmentType && expectedSegmentType != null) {
            Debug.error("Fixing invalid segment type name. Expected: \"%0\" but got \"%1\"",
                    expectedSegmentType, segmentHeader.segmentType);
            segmentHeader = segmentHeader.fixSegmentType(SegmentType.KNOWN_MAPPING.get(expectedSegmentType));
        }
        return segmentHeader;
    }

    /**
     * Returns the start position, where this section starts.
     *
     * @return the start position
     */
    @NotNull
    public DwgFilePosition getStartPosition() {
        // startPosition is only set inside read, so any call before that throws.
        if (this.startPosition == null) {
            throw new AcInternalException("Called too early!");
        }
        return this.startPosition;
    }

    /**
     * Returns the start position of a given segment.
     *
     * @param segmentIndex the segment index
     * @return the start position of the segment
     */
    @NotNull
    public DwgFilePosition getSegmentStartPosition(int segmentIndex) {
        return segmentIndexFileSegment.getStartPosition(getStartPosition(), segmentIndex);
    }

    /**
     * Reads a string of 8-bit characters terminated by a zero byte.
     *
     * @param reader the reader to use
     * @return the string without the terminating zero
     * @throws IOException in case of I/O errors
     */
    @NotNull
    static String readZeroDelimitedString(@NotNull DwgReader reader) throws IOException {
        // Each byte becomes one char with the same numeric code, with no charset decoding. There
        // is no length limit; reading stops only at a zero byte.
        StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = reader.readBits(Byte.SIZE)) != 0) {
            sb.append((char) ch);
        }
        return sb.toString();
    }

    /**
     * Reads the data storage data.
     *
     * @param reader the reader to use
     * @throws IOException in case of I/O errors
     */
    public static void readSection(@NotNull final DwgReader reader) throws IOException {
        // A fresh instance per call, so no cached segments or handles carry over between sections.
        new DataStorageReader().read(reader);
    }

}
