/*
 * Reads the search index segment: an unsigned count, then that many SearchIndexEntry records. Each
 * record resolves its name through the SchemaIndex passed in, so that index must be read first.
 * writeBody logs the records under "Schemas".
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.ArrayList;
import java.util.List;

class SearchIndex extends Section {

    final List<SearchIndexEntry> schemas;

    SearchIndex(DwgFormatReader reader, SegmentHeader header, SchemaIndex schemaIndex) {
        super(header);

        final int count = reader.readUnsignedInt();
        this.schemas = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            this.schemas.add(new SearchIndexEntry(reader, schemaIndex));
        }
    }

    @Override
    protected void writeBody(MessageSink sink) {
        sink.logWithCallback("Schemas", new SchemasWriter(this));
    }
}
