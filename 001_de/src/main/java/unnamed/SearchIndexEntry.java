/*
 * One search index entry. Its name comes from a name index resolved through SchemaIndex.nameAt. A
 * bit-long count and that many handles follow, then a group count. If there is at least one group,
 * a skipped word and the groups follow, each holding a count and that many IdIndex records.
 * describe logs the entry through SchemaDumper.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SearchIndexEntry {

    final String name;
    final long[] handles;
    final List<List<IdIndex>> indexGroups;

    SearchIndexEntry(DwgFormatReader reader, SchemaIndex schemaIndex) {
        this.name = schemaIndex.nameAt(reader.readUnsignedInt());

        // Handles
        this.handles = readBitLongs(reader, reader.readBitLongValue());

        final int count2 = reader.readUnsignedInt();

        this.indexGroups = new ArrayList<>();
        // The skipped word is present only when there is at least one group. With a group count of
        // zero, nothing more is read for this entry.
        if (count2 > 0) {
            reader.readUnsignedInt(); // skipped value
            for (int j = 0; j < count2; j++) {
                final int count3 = reader.readUnsignedInt();
                final List<IdIndex> indices = new ArrayList<>();

                this.indexGroups.add(indices);

                for (int k = 0; k < count3; k++) {
                    indices.add(new IdIndex(reader));
                }
            }
        }
    }

    public void describe(MessageSink sink) {
        sink.logWithCallback("Search Index", new SchemaDumper(this));
    }

    /**
     * Same growth rule as in IdIndex. The array starts at no more than 1024 slots and doubles up
     * to count, so a count of 0 gives an empty array.
     */
    private static long[] readBitLongs(DwgFormatReader reader, long count) {
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Invalid handle count " + count);
        }
        long[] values = new long[(int) Math.min(count, 1024L)];
        for (int j = 0; j < count; j++) {
            if (j == values.length) {
                values = Arrays.copyOf(values, (int) Math.min(count, 2L * j));
            }
            values[j] = reader.readBitLongValue();
        }
        return values;
    }
}
