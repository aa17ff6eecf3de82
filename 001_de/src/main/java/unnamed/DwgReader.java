/*
 * Reads a segmented data store from a DwgFormatReader and stores each handle's bytes in the
 * database section via setAsmData. parse creates a reader and runs readSections. That reads the
 * segment table and index at the stream's current position, then the data index, every data
 * segment it names, the schema index, the schema data and the search index, collecting each as a
 * section. Blob pages are fetched lazily through readBlobPage and cached by page number. The
 * static mode, taken from the dsread.dump setting, decides whether segments are also logged.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DwgReader {

  /**
   * Fixed at class load; an unknown setting value is logged and falls back to None, as does a
   * missing one.
   */
  private static final SegmentMode mode;

  static {
    String strMode = Settings.getProperty("dsread.dump", null);
    SegmentMode pr = SegmentMode.None;
    if (strMode != null) {
      try {
        pr = SegmentMode.valueOf(strMode);
      } catch (IllegalArgumentException e) {
        Debug.d(e);
      }
    }
    mode = pr;
  }

  /**
   * Start position of the whole structure; every segment position is resolved relative to it, so
   * it must be set before any resolveEntry call.
   */
  private BitPosition           header;
  private SegmentTable           segmentTable;
  private SegmentIndex            segmentIndex;
  private DataIndexSection               dataIndexSection;
  private SchemaIndex             schemaIndex;
  private SearchIndex           searchIndex;
  /**
   * Cache keyed by physical page number, so a page shared by several records is read and added to
   * sections once.
   */
  private Map<Integer, BlobPage> blobPagesByIndex = new HashMap<>();
  private Map<Integer, Collection<DataIndex>>       dataIndexesBySegment;
  private Map<Integer, SchemaData>                  schemas;
  private Collection<Section>                       sections      = new ArrayList<>(32);
  /**
   * Maps a handle value to the bytes of its record's payload; a later record with the same handle
   * replaces an earlier one.
   */
  private Map<Long, byte[]> handleData = new HashMap<>();

  private DwgReader() {
  }

  private void readSections(DwgFormatReader bitFormat) throws IOException {
    AcDsDataSection db = bitFormat.getDatabaseInfo();
    // Must come before any segment read, since getHeader and all resolveEntry calls use it.
    this.header = bitFormat.getStreamPosition();

    this.segmentTable = new SegmentTable(bitFormat);
    // The segment index offset is relative to header; the segment index itself then maps segment
    // numbers to positions for every later read.
    this.segmentIndex = new SegmentIndex(bitFormat, this.segmentTable, readSegment(bitFormat,
                                                                                   this.header.plusBytes(this.segmentTable.segmentIndexOffset),
                                                       SegmentType.SegmentIndex));
    sections.add(segmentIndex);

    this.dataIndexSection = new DataIndexSection(bitFormat,
                                                  readSegment(bitFormat,
                                                              this.segmentIndex.resolveEntry(this.header,
                                                                           this.segmentTable.dataIndexSegmentIndex),
                                                              SegmentType.DataIndex));
    // Grouping skips entries with segment 0, so only segments that hold records are visited below.
    this.dataIndexesBySegment = this.dataIndexSection.groupBySegment();
    sections.add(dataIndexSection);

    for (Map.Entry<Integer, Collection<DataIndex>> e : dataIndexesBySegment
        .entrySet()) {

      // This reader is passed in so payloads such as BlobRecord can fetch pages through
      // readBlobPage; segmentIndex and header must already be set.
      DataRecordSection dataRecord = new DataRecordSection(bitFormat, this,readSegment(bitFormat, this.segmentIndex.resolveEntry(this.header, e.getKey()), SegmentType.Data));
      sections.add(dataRecord);
      for (DataRecordHeader dataRecordHeader: dataRecord.getRecords()){
        // For a BlobRecord, getData joins the pages here and throws if totalSize exceeds
        // Integer.MAX_VALUE.
        this.handleData.put(dataRecordHeader.handle, dataRecordHeader.payload.getData());
      }
    }
    this.schemaIndex = new SchemaIndex(bitFormat, readSegment(bitFormat, this.segmentIndex.resolveEntry(this.header,
                                                                                   this.segmentTable.schemaIndexSegmentIndex),
                                              SegmentType.SchemaIndex));
    sections.add(schemaIndex);

    this.schemas = new HashMap<>();
    // One SchemaData per segment listed in the schema index, keyed by its segmentIndex.
    for (final Integer idx : this.schemaIndex.getSegmentIndexes()) {
      final SegmentHeader sHeader = readSegment(bitFormat,
                                                 this.segmentIndex.resolveEntry(this.header, idx.intValue()),
                                                 SegmentType.SchemaData);
      final SchemaData schemaData = new SchemaData(bitFormat, idx.intValue(), sHeader, schemaIndex);
      this.schemas.put(Integer.valueOf(schemaData.segmentIndex), schemaData);
      sections.add(schemaData);
    }

    this.searchIndex = new SearchIndex(bitFormat,
                                        readSegment(bitFormat,
                                                    this.segmentIndex.resolveEntry(this.header,
                                                                 this.segmentTable.searchSegmentIndex),
                                                    SegmentType.Search),schemaIndex);
    sections.add(searchIndex);

    // RawSegments logs the table, the index and a hex dump of each segment; ReadSegments logs the
    // table and every collected section; None logs nothing.
    switch (mode) {
      case RawSegments:
        readRawSegments(bitFormat, this.segmentTable, this.segmentIndex);
        break;
      case ReadSegments:
        this.segmentTable.accept(bitFormat);
        for (Section section: sections){
          section.accept(bitFormat);
        }
        break;
      case None:
      default:
    }

    // Runs in every mode. Handles that bitFormat cannot resolve are only logged, so their data is
    // not stored.
    for (Map.Entry<Long, byte[]> e: handleData.entrySet() ) {
      Handle handle = bitFormat.getHandle(e.getKey());
      if (handle != null){
        db.setAsmData(handle,e.getValue());
      } else {
        Debug.d("Unresolvable handle value %0!", Handle.format(e.getKey()));
      }
    }
  }

  /**
   * Returns the cached page for this number or reads it once; either way the page is in sections,
   * so ReadSegments mode logs it.
   */
  BlobPage readBlobPage(DwgFormatReader bitFormat, final int physicalPageNo) throws IOException {
    BlobPage blobPage = this.blobPagesByIndex.get(physicalPageNo);
    if (blobPage == null) {
      bitFormat.seekTo(segmentAt(physicalPageNo));
      blobPage = new BlobPage(bitFormat, readSegment(bitFormat,
                                                     this.segmentIndex.resolveEntry(this.header, physicalPageNo),
                                                     SegmentType.Blob01));
      this.blobPagesByIndex.put(physicalPageNo, blobPage);
      this.sections.add(blobPage);
    }
    return blobPage;
  }

  private void readRawSegments(DwgFormatReader bitFormat, SegmentTable segmentTable, SegmentIndex segmentIndex) throws IOException {
    segmentTable.accept(bitFormat);
    segmentIndex.accept(bitFormat);
    final int count = segmentTable.segmentIndexEntryCount;
    for (int i = 0; i < count; i++) {
      IndexEntry segmentDescriptor = segmentIndex.entryAt(i);
      if (segmentDescriptor.hasSize()) {
        SegmentHeader sHeader = readSegment(bitFormat, segmentIndex.resolveEntry(this.header, i), null);
        // Payload length is the indexed segment size minus segmentTable.fileHeaderSize; that many
        // bytes after the segment header are read into it.
        byte[] bytes = new byte[(int) (segmentIndex.sizeAt(i) - segmentTable.fileHeaderSize)];
        bitFormat.readFully(bytes);
        bitFormat.logWithCallback(String.format("Segment #%d",i), new SegmentDumper(this, sHeader, bitFormat, bytes));
      }
    }
  }

  /**
   * Throws rather than returning null when a segment has no data indexes, e.g. segment 0 or one
   * absent from the data index.
   */
  Collection<DataIndex> dataIndexesFor(int segmentNumber) {
    Collection<DataIndex> indices = this.dataIndexesBySegment.get(segmentNumber);
    if (indices == null) {
      throw new AcRuntimeException("No data indexes for segment index " + segmentNumber + "!");
    }
    return indices;
  }

  /**
   * A null type accepts any segment, which the raw dump relies on; otherwise a mismatched type
   * throws IOException.
   */
  static SegmentHeader readSegment(DwgFormatReader bitFormat, BitPosition position, SegmentType type) throws IOException {
    bitFormat.seekTo(position);
    final SegmentHeader sHeader = new SegmentHeader(bitFormat);
    if (sHeader.segmentType != type && type != null) {
      throw new IOException(String.format("Unexpected segment type %s (expected %s)", sHeader.segmentType, type));
    }
    return sHeader;
  }

  /**
   * Returns the base position from which segment positions are calculated.
   * @return The bit position at which reading started.
   */
  public BitPosition getHeader() {
    if (this.header == null) {
      throw new AcRuntimeException("Called too early!");
    }
    return this.header;
  }

  /**
   * Resolves a segment number against header; throws through getHeader if readSections has not set
   * it yet.
   */
  public BitPosition segmentAt(final int segmentNumber) {
    return this.segmentIndex.resolveEntry(getHeader(), segmentNumber);
  }

  /**
   * Reads 8-bit units until a zero value; each value is cast directly to a char, and the
   * terminator is consumed but not appended.
   */
  static String readString(DwgBitReader bitFormat) {
    final StringBuilder b = new StringBuilder();
    int c;
    while ((c = bitFormat.readRawBits(8)) != 0) {
      b.append((char) c);
    }
    return b.toString();
  }

  public static void parse(DwgFormatReader bitFormat) throws IOException {
    new DwgReader().readSections(bitFormat);
  }
}
