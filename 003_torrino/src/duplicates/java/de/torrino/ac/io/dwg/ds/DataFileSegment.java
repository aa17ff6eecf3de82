/*
 * Parses one data segment: for each data index tied to this segment's index it reads a fixed
 * 20-byte record reference at the segment start plus the index's local offset, and when the header
 * reports object data it reads each referenced record from the object data start plus the
 * reference's local offset. A record is either stored inline as a length-prefixed byte block or is
 * a blob reference whose bytes are spread over separate blob segments obtained through the data
 * storage reader and joined on demand. The reader's position is moved explicitly before every
 * read, so callers need not leave it anywhere in particular.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtility;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DataFileSegment extends FileSegment {

  public DataFileSegment(@NotNull DwgReader reader, @NotNull DataStorageReader dataStorage, @NotNull SegmentHeader header) throws IOException {
    super(header);

    final DwgFilePosition startPosition = reader.getPosition();

    // Fetched first because the list is sized from it; an empty collection leaves the reference
    // list empty and skips all reading.
    final Collection<DataIndexFileSegment.DataIndex> dataIndices = dataStorage.getDataIndexesForSegmentIndex(header.segmentIndex);
    dataRecordReferences = new ArrayList<>(dataIndices.size());
    if (dataIndices.isEmpty()) {
      return;
    }

    for (DataIndexFileSegment.DataIndex dataIndex : dataIndices) {
      // Each reference sits at the segment start plus the index offset, so the reader is
      // repositioned for every entry rather than read sequentially.
      reader.setPosition(startPosition.withByteOffset(dataIndex.localOffset));
      dataRecordReferences.add(new DataRecordReference(reader));
    }

    if (header.hasObjectData()) {
      final DwgFilePosition dataStart = header.getObjectDataStart();

      // A record's size limit is the distance to the next reference's offset, so each record is
      // read one step late, once its successor is known; this relies on the references being in
      // ascending localOffset order.
      DataRecordReference dri0 = null;
      for (DataRecordReference dri1 : dataRecordReferences) {
        if (dri0 != null) {
          // For example, offsets 0 and 40 give an expected size of 40 for the first record.
          long expectedSize = dri1.localOffset - dri0.localOffset;

          reader.setPosition(dataStart.withByteOffset(dri0.localOffset));
          readDataRecord(reader, dataStorage, dri0, expectedSize);
        }
        dri0 = dri1;
      }
      // Holds because the early return guarantees at least one reference.
      assert dri0 != null;
      // The last record has no successor, so its limit runs to the end of the segment minus the
      // alignment offset; with a segment size of 200, alignment offset 16 and local offset 120 the
      // limit is 64.
      long expectedSize = header.segmentSize - header.objectDataAligmentOffset - dri0.localOffset;
      reader.setPosition(dataStart.withByteOffset(dri0.localOffset));
      readDataRecord(reader, dataStorage, dri0, expectedSize);
    }
  }

  /**
   * Reads the 4-byte size prefix at the current position and picks the record kind; a failing
   * check throws, leaving the reference without a record.
   */
  private void readDataRecord(@NotNull DwgReader reader, @NotNull DataStorageReader dataStorage, @NotNull DataRecordReference dataRecordReference, long expectedSize) throws IOException {
    int size = reader.readRawLong();
    if (size == BLOB_REFERENCE_INDICATOR_SIZE) {
      dataRecordReference.associatedRecord = new BlobReferenceDataRecord();
    } else if (size + 4 > expectedSize || size <= 0) {
      throw new AcInternalException("Unknown data record size " + size);
    } else {
      dataRecordReference.associatedRecord = new SimpleDataRecord(size);
    }
    // Reads the record body right after the size prefix.
    dataRecordReference.associatedRecord.read(reader, dataStorage);
  }

  /**
   * Returns the live internal list in local offset order; callers should not modify it.
   */
  Iterable<DataRecordReference> getDataRecords() {
    return dataRecordReferences;
  }

  @Override
  protected void dumpInternal(@NotNull Dumper dumper) {
    dumper.wrap("Data Records", dumper1 -> {
      for (DataRecordReference dataRecordReference : dataRecordReferences) {
        dataRecordReference.dump(dumper1);
      }
    });
  }

  /**
   * Inline record whose bytes follow the size prefix directly; the array length is fixed at
   * construction from that prefix.
   */
  private static class SimpleDataRecord implements DataRecord {

    SimpleDataRecord(int size) {
      this.data = new byte[size];
    }

    @Override
    public void read(@NotNull DwgReader reader, @NotNull DataStorageReader dataStorage) throws IOException {
      reader.readBytes(data);
    }

    @Override
    public byte[] getData() {
      return data;
    }

    @Override
    public void dump(@NotNull Dumper dumper) {
      dumper.wrap("Simple Data Record", dumper1 -> dumper1.dump(DwgUtility.formatBytes(data)));
    }

    private final byte[] data;
  }

  private static final int  MAX_INLINE_SIZE                 = 256 * 1024;
  /**
   * A size prefix equal to this value marks a blob reference record instead of an inline payload
   * length.
   */
  private static final int  BLOB_REFERENCE_INDICATOR_SIZE   = -1156551759;

  /**
   * Record whose data lives in separate blob pages; read checks that the pages line up before
   * getData joins them.
   */
  private static class BlobReferenceDataRecord implements DataRecord {
    @Override
    public void read(@NotNull DwgReader reader, @NotNull DataStorageReader dataStorage) throws IOException {
      DwgFilePosition startPosition = reader.getPosition();

      // Fixed header of 8 + 6 × 4 = 32 bytes, followed by 8 bytes per page entry.
      this.totalDataSize = reader.readRawLongLong();
      this.pageCount = reader.readRawLong();
      int assumedSize = reader.readRawLong();
      this.pageSize = reader.readRawLong();
      this.lastPageSize = reader.readRawLong();
      // two unknown values
      reader.readRawLong();
      reader.readRawLong();

      this.pages = new ArrayList<>(pageCount);
      for (int i = 0; i < pageCount; i++) {
        this.pages.add(new PageInfo(reader));
      }
      DwgFilePosition endPosition = reader.getPosition();
      // The byte count read since the start is compared with the stored size, for example 32 + 2 ×
      // 8 = 48 for two pages; a mismatch is only logged and reading continues.
      if (endPosition.getBytePosition() - startPosition.getBytePosition() != assumedSize) {
        Debug.error("No match between assumed size and read size!");
      }

      this.blobs = new ArrayList<>(this.pages.size());
      for (PageInfo pageInfo : this.pages) {
          // Each page entry names a segment index that the data storage reader resolves to its
          // blob segment.
          this.blobs.add(dataStorage.getBlob(reader, pageInfo.segmentIndex));
      }
      // Pages are ordered by page index so they can be checked and joined in sequence.
      Collections.sort(this.blobs, BLOB_SORTER);

      // Every page must start exactly where the previous one ended: pages of 100 and 50 bytes need
      // start offsets 0 and 100 and a total of 150.
      long currentOffset = 0;
      for (Blob01FileSegment segment01 : this.blobs) {
        if (currentOffset != segment01.pageStartOffset) {
          throw new AcInternalException("Blob page ordering problem!");
        }
        currentOffset += segment01.pageDataSize;
      }
      if (currentOffset != this.totalDataSize) {
        throw new AcInternalException("Blob pages total data count error!");
      }
    }

    @Override
    public byte[] getData() {
      // A Java array holds at most Integer.MAX_VALUE bytes, so larger totals cannot be joined.
      if (this.totalDataSize > Integer.MAX_VALUE) {
        throw new AcInternalException("Data too large: " + this.totalDataSize);
      }
      // The checks in read make the page sizes sum to totalDataSize, so the copies below fill the
      // array exactly.
      byte[] data = new byte[(int) this.totalDataSize];
      int targetIndex = 0;
      for (Blob01FileSegment segment01 : this.blobs) {
        final byte[] sourceData = segment01.pageData;
        System.arraycopy(sourceData, 0, data, targetIndex, sourceData.length);
        targetIndex += sourceData.length;
      }
      return data;
    }

    @Override
    public void dump(@NotNull Dumper dumper) {
      dumper.wrap("Blob Reference Data Record", dumper1 -> {
        dumper1.dumpf("%s: %s", "totalDataSize", totalDataSize);
        dumper1.dumpf("%s: %s", "pageCount", pageCount);
        dumper1.dumpf("%s: %s", "pageSize", pageSize);
        dumper1.dumpf("%s: %s", "lastPageSize", lastPageSize);
        for (PageInfo pageInfo : this.pages) {
          pageInfo.dump(dumper1);
        }
      });
    }

    static final Comparator<Blob01FileSegment> BLOB_SORTER = Comparator.comparingInt(o -> o.pageIndex);

    private long totalDataSize;
    private int pageCount;
    private int pageSize;
    private int lastPageSize;
    private java.util.List<PageInfo> pages;
    private java.util.List<Blob01FileSegment> blobs;
  }

  private static class PageInfo implements Dumpable {

    public static final int MAX_PAGE_SIZE = 1048496;

    PageInfo(@NotNull DwgReader reader) throws IOException {
      this.segmentIndex = reader.readRawLong();
      this.segmentSize = reader.readRawLong();
    }

    @Override
    public void dump(@NotNull Dumper dumper) {
      dumper.wrap("Page Info", dumper1 -> {
        dumper1.dumpf("%s: %s", "segmentIndex", segmentIndex);
        dumper1.dumpf("%s: %s", "segmentSize", segmentSize);
      });
    }

    final int segmentIndex;
    final int segmentSize;
  }

  static interface DataRecord extends Dumpable {
    void read(@NotNull DwgReader reader, @NotNull DataStorageReader dataStorage) throws IOException;

    byte[] getData();
  }

  static class DataRecordReference implements Dumpable {
    private static final int ENTRY_SIZE = 20;

    /**
     * Entries are 20 bytes: a 4-byte size, a 4-byte field that is skipped, an 8-byte handle and a
     * 4-byte offset.
     */
    DataRecordReference(@NotNull DwgReader reader) throws IOException {
      int entrySize = reader.readRawLong();
      if (entrySize != ENTRY_SIZE) {
        throw new AcInternalException("Unexpected data record entry size: " + entrySize);
      }
      reader.readRawLong(); // unknown
      this.handle = reader.readRawLongLong();
      this.localOffset = Primitives.unsigned(reader.readRawLong());
    }

    @Override
    public void dump(@NotNull Dumper dumper) {
      dumper.wrap("Data Record Header", dumper1 -> {
        dumper1.dumpf("%s: %s", "handle", AcHandle.toString(handle));
        dumper1.dumpf("%s: %s", "localOffset", localOffset);
        // Requires the record to have been read; references in segments without object data have
        // none.
        associatedRecord.dump(dumper1);
      });
    }

    long handle;
    long localOffset;
    DataRecord associatedRecord;
  }

  private final java.util.List<DataRecordReference> dataRecordReferences;
}
