/*
 * Reads the segment index table: one IndexEntry for each count given in the segment table, read in
 * sequence. Callers look entries up by position and turn an entry's offset into a stream position
 * relative to a start they supply.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.ArrayList;
import java.util.List;

class SegmentIndex extends Section {
  private final List<IndexEntry> entries;

  SegmentIndex(
      DwgFormatReader reader, SegmentTable headers,
      SegmentHeader h) {
    super(h);
    entries = new ArrayList<>();

    for (int i = 0; i < headers.segmentIndexEntryCount; ++i) {
      entries.add(new IndexEntry(reader));
    }
  }


  IndexEntry entryAt(int pos) {
    // A position out of range throws IndexOutOfBoundsException from the list.
    return entries.get(pos);
  }

  BitPosition resolveEntry(BitPosition start, int i) {
    return start.plusBytes(entryAt(i).offset);
  }

  long sizeAt(int i) {
    return entries.get(i).size;
  }

  @Override
  protected void writeBody(MessageSink sink) {
    for (int i = 0; i < entries.size(); ++i) {
      IndexEntry index = entries.get(i);
      // For entry 2 at offset 4096 with size 512, this logs "[ 2]:         4096 -> 512".
      sink.warning(String.format("[%2d]: %12d -> %d", i, index.offset, index.size));
    }
  }
}
