/*
 * One schema record. It holds an unsigned 16-bit index count and that many bit-long indices, then
 * an unsigned 16-bit property count and that many PropertyEntry records. A count of zero leaves
 * the matching list empty.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/// Schemas
///
class SchemaEntry implements MessageSource {

    final List<Long> indices;
    final List<PropertyEntry> properties;

    public SchemaEntry(DwgFormatReader reader) throws IOException {
        final int indexCount = ByteUtils.toUnsignedInt(reader.readRawShort());
        this.indices = new ArrayList<>(indexCount);
        for (int i = 0; i < indexCount; i++) {
            this.indices.add(reader.readBitLongValue());
        }

        final int propertyCount = ByteUtils.toUnsignedInt(reader.readRawShort());
        this.properties = new ArrayList<>(propertyCount);
        for (int i = 0; i < propertyCount; i++) {
            this.properties.add(new PropertyEntry(reader));
        }
    }

    @Override
    public void accept(MessageSink sink) {
        // The group comes first, and a plain "Schema Entry" info line follows it.
        sink.logWithCallback("Schema Entry", new SchemaEntryWriter(this));
        sink.info("Schema Entry");
    }
}
