/*
 * Reads a record whose data is spread over several blob pages and joins those pages into one byte
 * array. read parses the sizes and one PageInfo per page, then fetches each page through the
 * owning DwgReader by segment index. It sorts the pages by page index and checks that they lie
 * back to back and add up to totalSize. getData needs read to have run first, since it copies the
 * pages in that sorted order.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A wrapper record for blob pages.
 */
class BlobRecord implements BlobPayload {
  /**
   * Sorts pages by pageIndex so the contiguity check and getData see them in data order.
   */
  static final Comparator<BlobPage> PAGE_ORDER = new PageOrderComparator();

  long totalSize;

  int pageCount;

  int pageSize;

  int lastPageSize;

  List<PageInfo>  pageInfos;
  private List<BlobPage> blobPages;

  @Override
  public void read(final DwgFormatReader bitFormat,
                   final DwgReader reader)
      throws IOException {
    // Start position kept so the byte length of the header and page list can be compared with
    // infoSize.
    BitPosition pos = bitFormat.getStreamPosition();
    this.totalSize = bitFormat.readBitLongValue();
    this.pageCount = bitFormat.readUnsignedInt();
    int infoSize = bitFormat.readUnsignedInt();
    this.pageSize = bitFormat.readUnsignedInt();
    this.lastPageSize = bitFormat.readUnsignedInt();

    // two further values which are not used
    bitFormat.readUnsignedInt();
    bitFormat.readUnsignedInt();

    this.pageInfos = new ArrayList<>();
    for (int i = 0; i < this.pageCount; i++) {
      this.pageInfos.add(new PageInfo(bitFormat));
    }

    if (bitFormat.getStreamPosition().getByteOffset() - pos.getByteOffset() != infoSize) {
      Debug.d("No match between assumed size and read size!");
    }

    this.blobPages = new ArrayList<>(pageInfos.size());
    for (PageInfo pageInfo : pageInfos) {
      blobPages.add(reader.readBlobPage(bitFormat, pageInfo.segmentIndex));
    }
    Collections.sort(blobPages, PAGE_ORDER);

    // Running offset: each page must start where the previous one ended, e.g. pages of 100 and 40
    // bytes must start at 0 and 100 and give a total of 140.
    long index2 = 0;
    for (BlobPage p : blobPages) {
      if (index2 != p.pageStartOffset) {
        throw new AcRuntimeException("Blob page ordering problem!");
      }
      index2 += p.pageDataSize;
    }
    if (index2 != this.totalSize) {
      throw new AcRuntimeException("Blob pages total data count error!");
    }
  }

  @Override
  public byte[] getData() {
    if (this.totalSize > Integer.MAX_VALUE) {
      throw new AcRuntimeException("Data too large: " + this.totalSize);
    }
    // The cast is guarded by the check above; pages are copied in sorted order, each at the sum of
    // the lengths before it.
    final byte[] result = new byte[(int) this.totalSize];
    int pos = 0;
    for (BlobPage p : blobPages) {
      System.arraycopy(p.pageData, 0, result, pos, p.pageData.length);
      pos += p.pageData.length;
    }
    return result;
  }

  @Override
  public void accept(MessageSink s) {
    s.logWithCallback("Blob Reference Data Record", new BlobRecordDescriber(this));
  }
}
