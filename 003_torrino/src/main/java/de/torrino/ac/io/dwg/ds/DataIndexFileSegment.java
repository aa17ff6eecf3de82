/*
 * Reads a data index segment: a count, a field that is kept but not interpreted, and count 12-byte
 * entries, each naming a segment index, a local offset within that segment's data and a schema
 * index. getSegmentToDataIndexMapping groups these entries by segment, skipping index 0, and sorts
 * each group by local offset, which is the order the data segment reader needs when it derives
 * record sizes from offset differences.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class DataIndexFileSegment extends FileSegment {

  DataIndexFileSegment(@NotNull DwgReader reader, @NotNull SegmentHeader header) throws IOException {
    super(header);
    final int count = reader.readRawLong();
    unknown = reader.readRawLong();

    dataIndices = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      dataIndices.add(new DataIndex(reader));
    }
  }

  @NotNull
  Map<Integer, Collection<DataIndex>> getSegmentToDataIndexMapping() {
    Map<Integer, Collection<DataIndex>> result = new HashMap<>();
    for (DataIndex dataIndex : dataIndices) {
      int segmentIndex = dataIndex.segmentIndex;
      if (segmentIndex == 0) {
        continue; // not associated
      }
      Collection<DataIndex> indices = result.get(segmentIndex);
      if (indices == null) {
        indices = new TreeSet<>(DATA_INDEX_SORTER);
        result.put(segmentIndex, indices);
      }
      indices.add(dataIndex);
    }
    return result;
  }

  private static final Comparator<DataIndex> DATA_INDEX_SORTER = Comparator.comparingInt(index -> index.localOffset);

  @Override
  protected void dumpInternal(@NotNull Dumper dumper) {
    dumper.dumpf("%s: %s", "# data indes", dataIndices.size());
    dumper.dumpf("%s: %s", "unknown", unknown);
    for (DataIndex dataIndex : dataIndices) {
      dataIndex.dump(dumper);
    }
  }

  static class DataIndex {

    public DataIndex(@NotNull DwgReader reader) throws IOException {
      this.segmentIndex = reader.readRawLong();
      this.localOffset = reader.readRawLong();
      this.schemaIndex = reader.readRawLong();
    }

    void dump(@NotNull Dumper dumper) {
      dumper.wrap("Data Index", dumper1 -> {
        dumper1.dumpf("%s: %s", "segmentIndex", segmentIndex);
        dumper1.dumpf("%s: %s", "localOffset", localOffset);
        dumper1.dumpf("%s: %s", "schemaIndex", schemaIndex);
      });
    }

    final int segmentIndex; // associated segment, special case 0 --> not associated with any segment
    final int localOffset;  // offset in ObjectData/decompressed DataSection to data
    final int schemaIndex;  // index to the schema list
  }

  final int unknown;

  @NotNull
  private final java.util.List<DataIndex> dataIndices;
}
