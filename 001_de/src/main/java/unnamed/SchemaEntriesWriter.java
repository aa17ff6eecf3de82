/*
 * Logs every schema entry of a schema data segment in read order. Each entry adds its own "Schema
 * Entry" group.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SchemaEntriesWriter implements MessageSource {

    final SchemaData schema;

    SchemaEntriesWriter(SchemaData schema) {
        this.schema = schema;
    }

    @Override
    public void accept(MessageSink sink) {
        for (SchemaEntry schemaEntry : schema.schemaEntries) {
            schemaEntry.accept(sink);
        }
    }
}
