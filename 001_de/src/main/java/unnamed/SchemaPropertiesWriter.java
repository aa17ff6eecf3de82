/*
 * Logs every schema property of a schema data segment in read order. Each property adds its own
 * "Schema Property" group.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SchemaPropertiesWriter implements MessageSource {

    final SchemaData schema;

    SchemaPropertiesWriter(SchemaData schema) {
        this.schema = schema;
    }

    @Override
    public void accept(MessageSink sink) {
        for (SchemaProperty schemaProperty : schema.schemaProperties) {
            schemaProperty.accept(sink);
        }
    }
}
