/*
 * Parses a data index segment into a list of DataIndex entries and groups them by the segment that
 * holds their data. The constructor reads a count, one further value and then that many entries;
 * groupBySegment builds the map DwgReader uses to find data segments.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class DataIndexSection extends Section {
  private static final Comparator<DataIndex> DATA_INDEX_ORDER = new DataIndexOrderComparator();

  final int unknown;

  private final List<DataIndex> dataIndices;

  DataIndexSection(DwgFormatReader bitFormat, SegmentHeader info) {
    super(info);
    final int dataIndexCount = bitFormat.readUnsignedInt();
    this.unknown = bitFormat.readUnsignedInt();
    this.dataIndices = new ArrayList<>();
    for (int i = 0; i < dataIndexCount; i++) {
      this.dataIndices.add(new DataIndex(bitFormat));
    }
  }

  /**
   * Entries with segment index 0 are left out. Each group is a TreeSet ordered by localOffset, so
   * of two entries in one segment with the same offset only the first is kept.
   */
  Map<Integer, Collection<DataIndex>> groupBySegment() {
    final Map<Integer, Collection<DataIndex>> result = new HashMap<>();
    for (DataIndex i : this.dataIndices) {
      if (i.segmentIndex != 0) {
        Integer idx = i.segmentIndex;
        Collection<DataIndex> indices = result.get(idx);
        if (indices == null) {
          indices = new TreeSet<>(DATA_INDEX_ORDER);
          result.put(idx, indices);
        }
        indices.add(i);
      }
    }
    return result;
  }

  @Override
  protected void writeBody(MessageSink chunk) {
    chunk.logFormatted("%s: %s", "# data indes", this.dataIndices.size());
    chunk.logFormatted("%s: %s", "unknown", this.unknown);
    for (DataIndex i : this.dataIndices) {
      i.accept(chunk);
    }
  }
}
