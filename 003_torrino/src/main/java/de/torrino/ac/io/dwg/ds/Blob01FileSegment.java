/*
 * Reads one page of a blob segment: a header giving the blob's total size, where this page starts
 * within it, its page index and count, and the page length, followed by that many bytes held in
 * memory. Blob reference records collect these pages, order them by page index and check that the
 * start offsets and lengths form one contiguous run.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtility;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class Blob01FileSegment extends FileSegment {
  final long totalDataSize;
  final long pageStartOffset;
  final int pageIndex;
  final int pageCount;
  final long pageDataSize;
  final byte[] pageData;

  Blob01FileSegment(@NotNull DwgReader reader, @NotNull SegmentHeader header) throws IOException {
    super(header);
    this.totalDataSize = reader.readRawLongLong();
    this.pageStartOffset = reader.readRawLongLong();
    this.pageIndex = reader.readRawLong();
    this.pageCount = reader.readRawLong();
    this.pageDataSize = reader.readRawLongLong();
    // The length must fit a Java array, so negative values and values above Integer.MAX_VALUE are
    // rejected before allocating.
    if (this.pageDataSize < 0 || this.pageDataSize > Integer.MAX_VALUE) {
      throw new AcInternalException("Page too large: " + this.pageDataSize);
    }
    pageData = new byte[(int) this.pageDataSize];
    reader.readBytes(pageData);
  }

  @Override protected void dumpInternal(@NotNull Dumper dumper) {
    dumper.dumpf("%s: %s", "totalDataSize", totalDataSize);
    dumper.dumpf("%s: %s", "pageStartOffset", pageStartOffset);
    dumper.dumpf("%s: %s", "pageIndex", pageIndex);
    dumper.dumpf("%s: %s", "pageCount", pageCount);
    dumper.dumpf("%s: %s", "pageDataSize", pageDataSize);
    dumper.dump(DwgUtility.formatBytes(pageData));
  }
}
