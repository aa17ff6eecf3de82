/*
 * Parses one data-storage file segment into a list of data record references and, when the segment
 * has object data, the records themselves. The constructor first reads a fixed-size reference
 * entry at each local offset that the storage reader's data indexes list for this segment. It then
 * reads each record's bytes from the object data area, sizing each record by the gap to the next
 * reference. A record is stored inline or, when marked by a special size value, assembled from
 * blob pages fetched through the storage reader and checked for contiguous ordering.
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
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DataFileSegment extends FileSegment
{
  /**
   * One entry of the reference table: a handle plus the record's offset inside the object data
   * area. associatedRecord is filled by readDataRecord.
   */
  static class DataRecordReference implements Dumpable
  {
    private static final int ENTRY_SIZE = 20;

    long handle;
    long localOffset;

    DataRecord associatedRecord;


    DataRecordReference(@NotNull DwgReader reader) throws IOException
    {
      int entrySize = reader.readRawLong();
      // Entries have a fixed size, so any other value means the table is misread and parsing
      // stops.
      if (entrySize != ENTRY_SIZE)
      {
        throw new AcInternalException("Unexpected data record entry size: " + entrySize);
      }
      reader.readRawLong(); // something like an index
      handle = reader.readRawLongLong();
      // Read as unsigned so that offsets of 2^31 and above stay positive.
      localOffset = Primitives.unsigned(reader.readRawLong());
    }


    public void dump(@NotNull Dumper dumper)
    {
      dumper.wrap("Data Record Header", d -> {
        d.dumpf("%s: %s", "handle", AcHandle.toString(handle));
        d.dumpf("%s: %s", "localOffset", localOffset);
        associatedRecord.dump(d);
      });
    }
  }


  interface DataRecord extends Dumpable
  {
    void read(@NotNull DwgReader reader, @NotNull DataStorageReader storageReader) throws IOException;

    byte[] getData();
  }

  /**
   * Record whose bytes follow its size field directly. read fills the preallocated array of the
   * announced size.
   */
  private static class SimpleDataRecord implements DataRecord
  {
    private final byte[] data;


    SimpleDataRecord(int size)
    {
      data = new byte[size];
    }

    @Override
    public void read(@NotNull DwgReader reader, @NotNull DataStorageReader storageReader) throws IOException
    {
      reader.readBytes(data);
    }

    @Override
    public byte[] getData()
    {
      return data;
    }

    @Override
    public void dump(@NotNull Dumper dumper)
    {
      dumper.wrap("Simple Data Record", dd -> dd.dump(DwgUtility.formatBytes(data)));
    }
  }


  /**
   * Locates one blob page by segment index. segmentSize is read but only dumped.
   */
  private static class PageInfo implements Dumpable
  {
    public static final int MAX_PAGE_SIZE = 0x0fffb0;

    final int segmentIndex;
    final int segmentSize;

    PageInfo(@NotNull DwgReader reader) throws IOException
    {
      segmentIndex = reader.readRawLong();
      segmentSize = reader.readRawLong();
    }

    @Override
    public void dump(@NotNull Dumper dumper)
    {
      dumper.wrap("Page Info", dd -> {
        dd.dumpf("%s: %s", "segmentIndex", segmentIndex);
        dd.dumpf("%s: %s", "segmentSize", segmentSize);
      });
    }
  }

  private static class BlobReferenceDataRecord implements DataRecord
  {
    /**
     * Orders the fetched blob pages by their page index so they can be concatenated.
     */
    static final Comparator<Blob01FileSegment> BLOB_SORTER = Comparator.comparingInt(o -> o.pageIndex);

    private long totalDataSize;
    private int pageCount;
    private int pageSize;
    private int lastPageSize;
    private List<PageInfo> pages;
    private List<Blob01FileSegment> blobs;


    @Override
    public void read(@NotNull DwgReader reader, @NotNull DataStorageReader storageReader) throws IOException
    {
      // Start position kept to compare the bytes consumed with dataPagesEntrySize.
      DwgFilePosition hereBefore = reader.getPosition();

      totalDataSize = reader.readRawLongLong();
      pageCount = reader.readRawLong();
      int dataPagesEntrySize = reader.readRawLong();
      pageSize = reader.readRawLong();
      lastPageSize = reader.readRawLong();
      reader.readRawLong();
      reader.readRawLong();

      // A negative count is rejected before any pages are allocated.
      if (pageCount < 0)
      {
        throw new AcInternalException("Invalid blob page count: " + pageCount);
      }

      // read dataPages
      pages = new ArrayList<>();
      for (int i = 0; i < pageCount; i++)
      {
        pages.add(new PageInfo(reader));
      }

      // A mismatch is only logged, and reading continues with the pages already read.
      if (reader.getPosition().getBytePosition() - hereBefore.getBytePosition() != dataPagesEntrySize)
      {
        Debug.error("No match between assumed size and read size!");
      }

      blobs = new ArrayList<>(pages.size());
      for (PageInfo page : pages)
      {
        blobs.add(storageReader.getBlob(reader, page.segmentIndex));
      }
      // Sorted pages must be contiguous. For example, data sizes 100 and 50 need start offsets 0
      // and 100, and the sum 150 must equal totalDataSize.
      Collections.sort(blobs, BLOB_SORTER);
      long sum = 0;
      for (Blob01FileSegment blob : blobs)
      {
        if (sum != blob.pageStartOffset)
        {
          throw new AcInternalException("Blob page ordering problem!");
        }
        sum += blob.pageDataSize;
      }
      if (sum != totalDataSize)
      {
        throw new AcInternalException("Blob pages total data count error!");
      }
    }

    @Override
    public byte[] getData()
    {
      // The whole record must fit into one array. Pages are copied back to back in sorted order.
      if (totalDataSize > Integer.MAX_VALUE)
      {
        throw new AcInternalException("Data too large: " + totalDataSize);
      }
      byte[] data = new byte[(int) totalDataSize];

      int offset = 0;
      for (Blob01FileSegment blob : blobs)
      {
        byte[] buf = blob.pageData;
        System.arraycopy(buf, 0, data, offset, buf.length);
        offset += buf.length;
      }
      return data;
    }

    @Override
    public void dump(@NotNull Dumper dumper)
    {
      dumper.wrap("Blob Reference Data Record", dd -> {
            dd.dumpf("%s: %s", "totalDataSize", totalDataSize);
            dd.dumpf("%s: %s", "pageCount", pageCount);
            dd.dumpf("%s: %s", "pageSize", pageSize);
            dd.dumpf("%s: %s", "lastPageSize", lastPageSize);
            for (PageInfo dp : pages)
            {
              dp.dump(dd);
            }
          }
      );
    }
  }

  private static final int MAX_INLINE_SIZE = 0x40000;
  // size value which marks a record referencing blob pages
  private static final int BLOB_REFERENCE_INDICATOR_SIZE = 0xbb106bb1;


  private final List<DataRecordReference> dataRecordReferences;


  /**
   * Reference offsets are relative to the position on entry, and record offsets to the segment
   * header's object data start.
   */
  public DataFileSegment(@NotNull DwgReader reader,
                         @NotNull DataStorageReader dataStorageReader,
                         @NotNull SegmentHeader header) throws IOException
  {
    super(header);

    DwgFilePosition base = reader.getPosition();
    // Read references
    Collection<DataIndexFileSegment.DataIndex> dataIndices = dataStorageReader.getDataIndexesForSegmentIndex(header.segmentIndex);
    dataRecordReferences = new ArrayList<>(dataIndices.size());
    // Without indexes there is nothing to read. Returning here also keeps prev non-null below.
    if (dataIndices.isEmpty())
    {
      return;
    }
    for (DataIndexFileSegment.DataIndex dataIndex : dataIndices)
    {
      reader.setPosition(base.withByteOffset(dataIndex.localOffset));
      dataRecordReferences.add(new DataRecordReference(reader));
    }

    // Read data
    if (header.hasObjectData())
    {
      DwgFilePosition dataBase = header.getObjectDataStart();
      DataRecordReference prev = null;
      for (DataRecordReference reference : dataRecordReferences)
      {
        if (prev != null)
        {
          // Each record's length is the gap to the next reference, which assumes ascending
          // localOffset order. For example, offsets 0, 40 and 100 give lengths 40 and 60.
          long dataRecordLength = reference.localOffset - prev.localOffset;
          reader.setPosition(dataBase.withByteOffset(prev.localOffset));
          readDataRecord(reader, dataStorageReader, prev, dataRecordLength);
        }
        prev = reference;
      }
      assert prev != null;
      // The last record runs to the end of the segment's object data: segment size minus alignment
      // offset minus its own offset, for example 200 - 40 - 100 = 60.
      long dataRecordLength = header.segmentSize - header.objectDataAligmentOffset - prev.localOffset;
      reader.setPosition(dataBase.withByteOffset(prev.localOffset));
      readDataRecord(reader, dataStorageReader, prev, dataRecordLength);
    }
  }

  private void readDataRecord(@NotNull DwgReader reader,
                              @NotNull DataStorageReader dataStorageReader,
                              @NotNull DataRecordReference reference,
                              long length) throws IOException
  {
    // The leading int is either the blob marker or an inline size. An inline size must be positive
    // and, plus four, fit in length, so length 40 accepts 1 to 36.
    int dataBlobSize = reader.readRawLong();
    if (dataBlobSize == BLOB_REFERENCE_INDICATOR_SIZE)
    {
      reference.associatedRecord = new BlobReferenceDataRecord();
    }
    else if (dataBlobSize + 4 > length || dataBlobSize <= 0)
    {
      throw new AcInternalException("Unknown data record size " + dataBlobSize);
    }
    else
    {
      reference.associatedRecord = new SimpleDataRecord(dataBlobSize);
    }
    reference.associatedRecord.read(reader, dataStorageReader);
  }

  /**
   * Returns the live list in table order. Records stay null when the segment had no object data.
   */
  Iterable<DataRecordReference> getDataRecords()
  {
    return dataRecordReferences;
  }

  @Override
  protected void dumpInternal(@NotNull Dumper dumper)
  {
    dumper.wrap("Data Records", d -> {
          for (DataRecordReference dataRecordReference : dataRecordReferences)
          {
            dataRecordReference.dump(d);
          }
        }
    );
  }
}
