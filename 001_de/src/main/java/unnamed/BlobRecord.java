package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.DumpTarget;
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
  static final Comparator<BlobPage> PAGE_ORDER = new PageOrderComparator();

  long totalSize;

  int pageCount;

  int pageSize;

  int lastPageSize;

  List<PageInfo>  pageInfos;
  private List<BlobPage> blobPages;

  @Override
  public void read(final DwgBitReader bitFormat,
                   final DwgReader reader)
      throws IOException {
    BitPosition pos = bitFormat.getPosition();
    this.totalSize = bitFormat.readLong();
    this.pageCount = bitFormat.readInt();
    int infoSize = bitFormat.readInt();
    this.pageSize = bitFormat.readInt();
    this.lastPageSize = bitFormat.readInt();

    // two further values which are not used
    bitFormat.readInt();
    bitFormat.readInt();

    this.pageInfos = new ArrayList<>();
    for (int i = 0; i < this.pageCount; i++) {
      this.pageInfos.add(new PageInfo(bitFormat));
    }

    if (bitFormat.getPosition().getOffset() - pos.getOffset() != infoSize) {
      Debug.d("No match between assumed size and read size!");
    }

    this.blobPages = new ArrayList<>(pageInfos.size());
    for (PageInfo pageInfo : pageInfos) {
      blobPages.add(reader.readBlobPage(bitFormat, pageInfo.segmentIndex));
    }
    Collections.sort(blobPages, PAGE_ORDER);

    long index2 = 0;
    for (BlobPage p : blobPages) {
      if (index2 != p.offset) {
        throw new AcRuntimeException("Blob page ordering problem!");
      }
      index2 += p.size;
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
    final byte[] result = new byte[(int) this.totalSize];
    int pos = 0;
    for (BlobPage p : blobPages) {
      System.arraycopy(p.data, 0, result, pos, p.data.length);
      pos += p.data.length;
    }
    return result;
  }

  @Override
  public void describe(DumpTarget s) {
    s.addChild("Blob Reference Data Record", new BlobRecordDescriber(this));
  }
}
