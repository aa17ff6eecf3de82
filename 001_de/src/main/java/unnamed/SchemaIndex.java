/*
 * Reads the schema index segment. It holds a count and that many schema entries, then a bit-long,
 * a second count and that many property entries. Each entry gives a number, the segment holding
 * its data, and the offset within that segment. Names are then read from the system data page, and
 * every segment index seen goes into a sorted set. SchemaData later asks for one segment's entries
 * sorted by offset, and SearchIndexEntry looks names up by position.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class SchemaIndex extends Section {

    private static final Converter<Integer, IndexEntry> ID_KEY = new IdKeyFunction();

    /**
     * The TreeSet keeps each segment index once, in ascending order. Entries in segments 3, 1 and
     * 3 give the set 1, 3.
     */
    private Set<Integer> segmentIndexes = new TreeSet<>();

    List<IndexEntry> schemaEntries;
    List<IndexEntry> propertyEntries;
    private List<String> names;

    SchemaIndex(DwgFormatReader reader, SegmentHeader header) throws EOFException {
        super(header);

        // Schemas
        final int entryCount = reader.readUnsignedInt();
        // Four bytes after each count are skipped.
        reader.skipBytes(4L);
        this.schemaEntries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            final IndexEntry entry = readSchemaEntry(reader);
            this.schemaEntries.add(entry);
            this.segmentIndexes.add(entry.segmentIndex);
        }

        // Schema Properties
        {
            // A bit-long between the two lists is read and discarded. It must be consumed so that
            // the second count is read from the right place.
            reader.readBitLongValue();

            final int entryCount2 = reader.readUnsignedInt();
            reader.skipBytes(4L);
            this.propertyEntries = new ArrayList<>();
            for (int i = 0; i < entryCount2; i++) {
                final IndexEntry entry = readPropertyEntry(reader);
                this.propertyEntries.add(entry);
                this.segmentIndexes.add(entry.segmentIndex);
            }
        }


        // Names
        reader.seekTo(header.systemDataPage());

        final int nameCount = reader.readUnsignedInt();
        this.names = new ArrayList<>();
        for (int i = 0; i < nameCount; i++) {
            names.add(DwgReader.readString(reader.getMainStream()));
        }
    }

    /**
     * The position comes from the stream. An index outside the name list makes List.get throw
     * IndexOutOfBoundsException.
     */
    String nameAt(int idx) {
        return this.names.get(idx);
    }

    /**
     * Keeps only the entries of one segment and sorts them by ascending local offset.
     * Collections.sort is stable, so entries with equal offsets keep their input order. For
     * entries at (segment 2, offset 40), (segment 1, offset 8) and (segment 2, offset 0), asking
     * for segment 2 gives offsets 0, then 40.
     */
    private static List<IndexEntry> filterBySegment(List<IndexEntry> input, int segmentIndex) {
        final LinkedList<IndexEntry> entries = CollectionUtil.filter(input, new SegmentIndexFilter(segmentIndex));
        // Sort by localOffset
        Collections.sort(entries, new OffsetComparator());

        return entries;
    }

    List<IndexEntry> propertyEntriesFor(int segmentIndex) {
        return filterBySegment(this.propertyEntries, segmentIndex);
    }

    List<IndexEntry> schemaEntriesFor(int segmentIndex) {
        return filterBySegment(this.schemaEntries, segmentIndex);
    }

    @Override
    protected void writeBody(MessageSink sink) {
        // The segment indexes are logged in ascending set order, for example "segmentIndexes: 1,
        // 3".
        sink.logFormatted("%s: %s", "segmentIndexes", CollectionUtil.join(", ", CollectionUtil.map(segmentIndexes, CollectionUtil.TO_STRING)));

        // Entries
        sink.logWithCallback("[Schema Entries]", new EntriesWriter(this));

        // Property Entries
        sink.logWithCallback("[Property Entries]", new PropertyEntriesWriter(this));

        // Names
        sink.logFormatted("%s: %s", "names", CollectionUtil.join(", ", names));
    }

    /**
     * Returns the field itself, whose iteration order is ascending.
     */
    Iterable<Integer> getSegmentIndexes() {
        return segmentIndexes;
    }

    /// Reads a schema entry stored as index, segment index and local offset
    private static IndexEntry readSchemaEntry(DwgFormatReader reader) {
        // Schema entries store index first. Property entries store it last, yet both build the
        // same IndexEntry.
        final int index = reader.readUnsignedInt();
        final int segmentIndex = reader.readUnsignedInt();
        final int localOffset = reader.readUnsignedInt();
        return new IndexEntry(index, segmentIndex, localOffset);
    }

    /// Reads a property entry stored as segment index, local offset and index
    private static IndexEntry readPropertyEntry(DwgFormatReader reader) {
        // The field order here is segment index, local offset, index. Swapping it with the schema
        // entry order would misplace every entry.
        final int segmentIndex = reader.readUnsignedInt();
        final int localOffset = reader.readUnsignedInt();
        final int index = reader.readUnsignedInt();
        return new IndexEntry(index, segmentIndex, localOffset);
    }

    /**
     * An entry of the schema or property index: the number of the schema and where its data
     * stands (segment and offset within it).
     */
    static final class IndexEntry {
        final int index;
        final int segmentIndex;
        final int localOffset;

        IndexEntry(int index, int segmentIndex, int localOffset) {
            this.index = index;
            this.segmentIndex = segmentIndex;
            this.localOffset = localOffset;
        }

        /**
         * Logs the entry as a titled group of its three values.
         */
        void describe(MessageSink sink) {
            // The three values are nested under one "Entry" group.
            sink.logWithCallback("Entry", inner -> {
                inner.logFormatted("%s: %s", "index", index);
                inner.logFormatted("%s: %s", "segmentIndex", segmentIndex);
                inner.logFormatted("%s: %s", "localOffset", localOffset);
            });
        }
    }
}
