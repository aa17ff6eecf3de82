/*
 * Reads one schema data segment. The SchemaIndex supplies this segment's property and schema
 * entries, sorted by offset. The reader seeks to each offset relative to the segment start and
 * decodes SchemaProperty and SchemaEntry records. A name list is then read from the header's
 * system data page. writeBody logs the segment index, both lists and the names.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SchemaData extends Section {

    final int segmentIndex;
    final List<SchemaProperty> schemaProperties;
    final List<SchemaEntry> schemaEntries;
    final List<String> names;

    SchemaData(DwgFormatReader reader, int segmentIndex, SegmentHeader header, SchemaIndex schemaIndex) throws IOException {
        super(header);

        this.segmentIndex = segmentIndex;

        // The start is captured before any seek, because every local offset counts bytes from it.
        // An offset of 16, for example, means the start plus 16 bytes.
        final BitPosition segmentStart = reader.getStreamPosition();

        // Schema properties
        final List<SchemaIndex.IndexEntry> entries1 = schemaIndex.propertyEntriesFor(segmentIndex);
        this.schemaProperties = new ArrayList<>(entries1.size());
        // The entries arrive sorted by local offset, so the seeks move forward through the
        // segment.
        for (SchemaIndex.IndexEntry entry : entries1) {
            reader.seekTo(segmentStart.plusBytes(entry.localOffset));
            this.schemaProperties.add(new SchemaProperty(reader));
        }

        // Schemas
        final List<SchemaIndex.IndexEntry> entries2 = schemaIndex.schemaEntriesFor(segmentIndex);
        this.schemaEntries = new ArrayList<>(entries2.size());
        for (SchemaIndex.IndexEntry entry : entries2) {
            reader.seekTo(segmentStart.plusBytes(entry.localOffset));
            this.schemaEntries.add(new SchemaEntry(reader));
        }

        // Names
        reader.seekTo(header.systemDataPage());

        // The names are read after both lists, because this seek leaves the segment data for the
        // system data page.
        final int nameCount = reader.readUnsignedInt();
        this.names = new ArrayList<>();
        for (int i = 0; i < nameCount; i++) {
            // Strings come from the main stream through DwgReader.readString, not through reader
            // methods.
            names.add(DwgReader.readString(reader.getMainStream()));
        }
    }

    @Override
    protected void writeBody(MessageSink sink) {
        sink.logFormatted("%s: %s", "segmentIndex", segmentIndex);

        // Schema Properties
        sink.logWithCallback("[Schema Properties]", new SchemaPropertiesWriter(this));

        // Schemas
        sink.logWithCallback("[Schema Entries]", new SchemaEntriesWriter(this));

        // Names
        sink.logFormatted("%s: %s", "names", CollectionUtil.join(", ", names));
    }


}
