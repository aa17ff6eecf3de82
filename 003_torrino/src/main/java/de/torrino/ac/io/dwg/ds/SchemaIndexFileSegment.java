package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Schema index. Contains descriptions of schemas and properties.
 *
 * Data format:
 * <pre>
 * Number of schema entries
 * 4 skipped bytes
 * ... [list of schema index entries]
 * 8 unknown bytes
 * Number of property entries
 * 4 skipped bytes
 * ... [list of property entries]
 * System data: names
 * </pre>
 *
 * Schema index entry:
 * <pre>
 * The index
 * The segment index
 * The local offset
 * </pre>
 *
 * Property entry:
 * <pre>
 * The segment index
 * The local offset
 * The property index
 * </pre>
 */
class SchemaIndexFileSegment extends FileSegment  {

    /**
     * Shared by schema and property entries. index holds the schema index or the property index,
     * depending on which list the entry is in.
     */
    static class Entry {
        final int index;
        final int segmentIndex;
        final int localOffset;

        /**
         * Creates an entry.
         *
         * @param index  the schema or property index
         * @param segmentIndex the segment index to the schema
         * @param localOffset the offset of the schema in the segment
         */
        public Entry(final int index, final int segmentIndex, final int localOffset) {
            this.index = index;
            this.segmentIndex = segmentIndex;
            this.localOffset = localOffset;
        }

        void dump(@NotNull final Dumper dumper) {
            dumper.wrap("Entry", dumper1 -> {
                dumper1.dumpf(FORMAT, "index", this.index);
                dumper1.dumpf(FORMAT, "segmentIndex", this.segmentIndex);
                dumper1.dumpf(FORMAT, "localOffset", this.localOffset);
            });
        }
    }

    /**
     * Key extractor used by byIndex.
     */
    private final static Function1<Integer, Entry> ENTRY_INDEX_MAPPER = entry -> entry.index;

    /**
     * A TreeSet keeps segment indexes unique and ascending, so schema data segments are read in
     * increasing segment order.
     */
    @NotNull
    private final Set<Integer> segmentIndexes = new TreeSet<>();

    /**
     * The list of all schema entries.
     */
    @NotNull
    private final List<Entry> schemaEntries;
    /**
     * The list of all property entries.
     */
    @NotNull
    private final List<Entry> propertyEntries;
    @NotNull
    private final List<String> names;

    SchemaIndexFileSegment(@NotNull final DwgReader reader, @NotNull final SegmentHeader header) throws IOException {
        super(header);

        // Each list is preceded by a 32-bit count and 4 skipped bytes.
        final int numSchemaEntries = reader.readRawLong();
        reader.skipBytes(4);
        this.schemaEntries = new ArrayList<>();
        for (int i = 0; i < numSchemaEntries; ++i) {
            final Entry entry = readSchemaEntry(reader);
            this.schemaEntries.add(entry);
            // Segment indexes from both entry lists are gathered, so a segment holding only
            // properties is still read.
            this.segmentIndexes.add(entry.segmentIndex);
        }

        // The value is discarded; it is read only to advance past these 8 bytes.
        reader.readRawLongLong();   // unknown

        final int numPropertyEntries = reader.readRawLong();
        reader.skipBytes(4);
        this.propertyEntries = new ArrayList<>();
        for (int i = 0; i < numPropertyEntries; ++i) {
            final Entry entry = readPropertyEntry(reader);
            this.propertyEntries.add(entry);
            this.segmentIndexes.add(entry.segmentIndex);
        }

        // Names are found through the header's system data area, not after the property list.
        if (header.hasSystemData()) {
            reader.setPosition(header.getSystemDataStart());
            final long nameCount = reader.readRawLong();
            this.names = new ArrayList<>();
            for (long i = 0; i < nameCount; ++i) {
                this.names.add(DataStorageReader.readZeroDelimitedString(reader));
            }
        } else {
            this.names = new LinkedList<>();
        }
    }

    /**
     * Returns the name at a given index.
     *
     * @param index the index to retrieve the name for
     * @return the name
     */
    @NotNull
    String getName(final int index) {
        // Throws IndexOutOfBoundsException for an index outside the names list.
        return this.names.get(index);
    }

    @NotNull
    private static List<Entry> getSortedEntriesInSegment(@NotNull final List<Entry> e,
                                           final int segmentIndex) {
        // Only entries of the given segment are kept, then sorted by localOffset so callers read
        // them in file order.
        final List<Entry> list =
                Types.filter(e, entry -> entry.segmentIndex == segmentIndex);
        Collections.sort(list, Comparator.comparingInt(o -> o.localOffset));
        return list;
    }

    /**
     * Returns the list of {@linkplain Entry} for a given {@code segmentIndex}. The list contains only properties
     * belonging to {@code segmentIndex} and is sorted increasingly by {@linkplain Entry#localOffset}.
     *
     * @param segmentIndex the segment index
     * @return the sorted list. May be empty.
     */
    @NotNull
    List<Entry> getPropertyEntries(final int segmentIndex) {
        return getSortedEntriesInSegment(this.propertyEntries, segmentIndex);
    }

    /**
     * Returns the list of {@linkplain Entry} for a given {@code segmentIndex}. The list contains only schema entries
     * belonging to {@code segmentIndex} and is sorted increasingly by {@linkplain Entry#localOffset}.
     *
     * @param segmentIndex the segment index
     * @return the sorted list. May be empty.
     */
    @NotNull
    List<Entry> getSchemaEntries(final int segmentIndex) {
        return getSortedEntriesInSegment(this.schemaEntries, segmentIndex);
    }

    @Override
    protected void dumpInternal(@NotNull final Dumper dumper) {
        dumper.dumpf(FORMAT, "segmentIndexes", Types.join(", ", Types.map(this.segmentIndexes, Types.TO_STRING)));
        dumper.wrap("[Schema Entries]", dumper1 -> {
            for (Entry entry : this.schemaEntries) {
                entry.dump(dumper1);
            }
        });
        dumper.wrap("[Property Entries]", dumper1 -> {
            for (Entry entry : this.propertyEntries) {
                entry.dump(dumper1);
            }
        });
        dumper.dumpf(FORMAT, "names", Types.join(", ", Types.map(this.names, Types.TO_STRING)));
    }

    @NotNull
    static Map<Integer, Entry> byIndex(@NotNull Iterable<Entry> entries) {
        // Keys each entry by its index field.
        return Types.mapM(entries, ENTRY_INDEX_MAPPER);
    }

    /**
     * Returns the segment indexes that contain schema and property entries.
     *
     * @return a non-<code>null</code> iterable of segment indexes
     */
    @NotNull
    Iterable<Integer> getSegmentIndexes() {
        return this.segmentIndexes;
    }

    private static Entry readSchemaEntry(@NotNull final DwgReader reader) throws IOException {
        final int index = reader.readRawLong();
        final int segmentIndex = reader.readRawLong();
        final int localOffset = reader.readRawLong();
        return new Entry(index, segmentIndex, localOffset);
    }

    /**
     * Field order differs from schema entries: here the index comes last.
     */
    private static Entry readPropertyEntry(@NotNull final DwgReader reader) throws IOException {
        final int segmentIndex = reader.readRawLong();
        final int localOffset = reader.readRawLong();
        final int propertyIndex = reader.readRawLong();
        return new Entry(propertyIndex, segmentIndex, localOffset);
    }
}
