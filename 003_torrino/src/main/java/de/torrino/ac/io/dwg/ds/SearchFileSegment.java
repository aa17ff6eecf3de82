/*
 * Parses the search segment as a 32-bit count followed by that many SearchIndex records, read one
 * after another from the current reader position. Each record resolves its schema name through the
 * names of a SchemaIndexFileSegment, so that segment must be fully read first. A record holds a
 * list of 64-bit indexes and groups of IdIndex entries, each pairing a handle with its own index
 * list. Within this class the parsed records are read only by dumpInternal.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SearchFileSegment extends FileSegment {
    private final List<SearchIndex> searchIndexes;

    SearchFileSegment(@NotNull DwgReader reader, @NotNull SegmentHeader segmentHeader, @NotNull SchemaIndexFileSegment schemaIndexFileSegment) throws IOException {
        super(segmentHeader);

        final int count = reader.readRawLong();

        this.searchIndexes = new ArrayList<>();
        for (int i = 0; i < count; ++i){
            this.searchIndexes.add(new SearchIndex(reader, schemaIndexFileSegment));
        }
    }

    @NotNull
    private static long[] readLongLongs(@NotNull final DwgReader reader, final int count) throws IOException {
        final List<Long> values = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            values.add(reader.readRawLongLong());
        }
        final long[] result = new long[values.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Override
    protected void dumpInternal(@NotNull Dumper dumper) {
        dumper.wrap("Schemas", dumper1 -> {
            for (SearchIndex searchIndex : this.searchIndexes) {
                searchIndex.dump(dumper1);
            }
        });
    }

    /**
     * The record layout is a 32-bit name index, a 64-bit count with that many 64-bit indexes, and
     * then a 32-bit count of IdIndex groups.
     */
    static class SearchIndex {
        private final String schemaName;
        private final long[] sortedIndexes;

        private final List<List<IdIndex>> idIndexes;

        SearchIndex(@NotNull final DwgReader reader,
                    @NotNull final SchemaIndexFileSegment schemaIndexFileSegment) throws IOException{
            // The name index is looked up in the schema index's names list, so an index outside
            // that list throws from List.get.
            this.schemaName = schemaIndexFileSegment.getName(reader.readRawLong());
            // The count is stored as 64 bits but narrowed to int before reading.
            final int numSortedIndexes = (int) reader.readRawLongLong();
            this.sortedIndexes = readLongLongs(reader, numSortedIndexes);

            final int numIdIndexArrays = reader.readRawLong();
            this.idIndexes = new ArrayList<>();

            // The extra word is present only when there is at least one group. With zero groups,
            // nothing more is read for this record.
            if (numIdIndexArrays > 0) {
                reader.readRawLong();   // unknown
                for (int i = 0; i < numIdIndexArrays; ++i) {
                    final int numIdIndexes = reader.readRawLong();
                    final List<IdIndex> idIndexes1 = new ArrayList<>();
                    this.idIndexes.add(idIndexes1);
                    for (int k = 0; k < numIdIndexes; ++k) {
                        idIndexes1.add(new IdIndex(reader));
                    }
                }
            }
        }

        public void dump(@NotNull Dumper dumper) {
            dumper.wrap("Search Index", dumper1 -> {
                dumper1.dumpf(FORMAT, "Schema Name", this.schemaName);
                dumper1.dumpf(FORMAT, "Sorted Indexes", Arrays.toString(this.sortedIndexes));
                dumper1.wrap("[[ID Indexes]]", dumper2 -> {
                    for (List<IdIndex> idIndexList : this.idIndexes) {
                        dumper2.wrap("[ID Indexes]", dumper3 -> {
                            for (IdIndex idIndex : idIndexList) {
                                idIndex.dump(dumper3);
                            }
                        });
                    }
                });
            });
        }
    }

    /**
     * The entry is laid out as a 64-bit handle, a 64-bit count narrowed to int, and that many
     * 64-bit indexes.
     */
    static class IdIndex {
        private final long handle;
        private final long[] indexes;

        IdIndex(@NotNull final DwgReader reader) throws IOException {
            this.handle = reader.readRawLongLong();
            final int count = (int) reader.readRawLongLong();
            this.indexes = readLongLongs(reader, count);
        }

        public void dump(@NotNull final Dumper dumper) {
            dumper.wrap("ID Index", dumper1 -> {
                dumper1.dumpf(FORMAT, "Handle", AcHandle.toString(handle));
                dumper1.dumpf(FORMAT, "Indexes", Arrays.toString(indexes));
            });
        }
    }
}
