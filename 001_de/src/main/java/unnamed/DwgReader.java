package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Database;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DwgReader {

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

  private BitPosition           header;
  private SegmentTable           segmentTable;
  private SegmentIndex            segmentIndex;
  private DataIndexSection               dataIndexSection;
  private SchemaIndex             schemaIndex;
  private SearchIndex           searchIndex;
  private Map<Integer, BlobPage> blobPagesByIndex = new HashMap<>();
  private Map<Integer, Collection<DataIndex>>       dataIndexesBySegment;
  private Map<Integer, SchemaData>                  schemas;
  private Collection<Section>                       sections      = new ArrayList<>(32);
  private Map<Long, byte[]> handleData = new HashMap<>();

  private DwgReader() {
  }

  private void readSections(DwgBitReader bitFormat) throws IOException {
    Database db = bitFormat.getDatabase();
    this.header = bitFormat.getPosition();

    this.segmentTable = new SegmentTable(bitFormat);
    this.segmentIndex = new SegmentIndex(bitFormat, this.segmentTable, readSegment(bitFormat,
                                                                                   this.header.plus(this.segmentTable.segmentIndexOffset),
                                                       SegmentType.SegmentIndex));
    sections.add(segmentIndex);

    this.dataIndexSection = new DataIndexSection(bitFormat,
                                                  readSegment(bitFormat,
                                                              this.segmentIndex.positionOf(this.header,
                                                                           this.segmentTable.dataIndexSegment),
                                                              SegmentType.DataIndex));
    this.dataIndexesBySegment = this.dataIndexSection.groupBySegment();
    sections.add(dataIndexSection);

    for (Map.Entry<Integer, Collection<DataIndex>> e : dataIndexesBySegment
        .entrySet()) {

      DataRecord dataRecord = new DataRecord(bitFormat, this,readSegment(bitFormat, this.segmentIndex.positionOf(this.header, e.getKey()), SegmentType.Data));
      sections.add(dataRecord);
      for (DataRecordHeader dataRecordHeader: dataRecord.getHeaders()){
        this.handleData.put(dataRecordHeader.handle, dataRecordHeader.payload.getData());
      }
    }
    this.schemaIndex = new SchemaIndex(bitFormat, readSegment(bitFormat, this.segmentIndex.positionOf(this.header,
                                                                                   this.segmentTable.schemaIndexSegment),
                                              SegmentType.SchemaIndex));
    sections.add(schemaIndex);

    this.schemas = new HashMap<>();
    for (final Integer idx : this.schemaIndex.getSegmentIndices()) {
      final SegmentHeader sHeader = readSegment(bitFormat,
                                                 this.segmentIndex.positionOf(this.header, idx.intValue()),
                                                 SegmentType.SchemaData);
      final SchemaData schemaData = new SchemaData(bitFormat, idx.intValue(), sHeader, schemaIndex);
      this.schemas.put(Integer.valueOf(schemaData.index), schemaData);
      sections.add(schemaData);
    }

    this.searchIndex = new SearchIndex(bitFormat,
                                        readSegment(bitFormat,
                                                    this.segmentIndex.positionOf(this.header,
                                                                 this.segmentTable.searchSegment),
                                                    SegmentType.Search),schemaIndex);
    sections.add(searchIndex);

    switch (mode) {
      case RawSegments:
        readRawSegments(bitFormat, this.segmentTable, this.segmentIndex);
        break;
      case ReadSegments:
        this.segmentTable.dump(bitFormat);
        for (Section section: sections){
          section.dump(bitFormat);
        }
        break;
      case None:
      default:
    }

    for (Map.Entry<Long, byte[]> e: handleData.entrySet() ) {
      Handle handle = bitFormat.resolveHandle(e.getKey());
      if (handle != null){
        db.addData(handle,e.getValue());
      } else {
        Debug.d("Unresolvable handle value %0!", Handle.format(e.getKey()));
      }
    }
  }

  BlobPage readBlobPage(DwgBitReader bitFormat, final int physicalPageNo) throws IOException {
    BlobPage blobPage = this.blobPagesByIndex.get(physicalPageNo);
    if (blobPage == null) {
      bitFormat.setPosition(segmentAt(physicalPageNo));
      blobPage = new BlobPage(bitFormat, readSegment(bitFormat,
                                                     this.segmentIndex.positionOf(this.header, physicalPageNo),
                                                     SegmentType.Blob01));
      this.blobPagesByIndex.put(physicalPageNo, blobPage);
      this.sections.add(blobPage);
    }
    return blobPage;
  }

  private void readRawSegments(DwgBitReader bitFormat, SegmentTable segmentTable, SegmentIndex segmentIndex) throws IOException {
    segmentTable.dump(bitFormat);
    segmentIndex.dump(bitFormat);
    final int count = segmentTable.segmentCount;
    for (int i = 0; i < count; i++) {
      SegmentDescriptor segmentDescriptor = segmentIndex.getDescriptor(i);
      if (segmentDescriptor.isPresent()) {
        SegmentHeader sHeader = readSegment(bitFormat, segmentIndex.positionOf(this.header, i), null);
        byte[] bytes = new byte[(int) (segmentIndex.getSize(i) - segmentTable.segmentHeaderSize)];
        bitFormat.readBytes(bytes);
        bitFormat.addChild(String.format("Segment #%d",i), new SegmentDumper(this, sHeader, bitFormat, bytes));
      }
    }
  }

  Collection<DataIndex> dataIndexesFor(int segmentNumber) {
    Collection<DataIndex> indices = this.dataIndexesBySegment.get(segmentNumber);
    if (indices == null) {
      throw new AcRuntimeException("No data indexes for segment index " + segmentNumber + "!");
    }
    return indices;
  }

  static SegmentHeader readSegment(DwgBitReader bitFormat, BitPosition position, SegmentType type) throws IOException {
    bitFormat.setPosition(position);
    final SegmentHeader sHeader = new SegmentHeader(bitFormat);
    if (sHeader.type != type && type != null) {
      throw new IOException(String.format("Unexpected segment type %s (expected %s)", sHeader.type, type));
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

  public BitPosition segmentAt(final int segmentNumber) {
    return this.segmentIndex.positionOf(getHeader(), segmentNumber);
  }

  static String readString(DwgBitReader bitFormat) {
    final StringBuilder b = new StringBuilder();
    int c;
    while ((c = bitFormat.readBits(8)) != 0) {
      b.append((char) c);
    }
    return b.toString();
  }

  public static void parse(DwgBitReader bitFormat) throws IOException {
    new DwgReader().readSections(bitFormat);
  }
}
