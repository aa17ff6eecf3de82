/*
 * Logs a schema property's size and flags as two "name: value" lines, in that order.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SchemaPropertyWriter implements MessageSource {

    final SchemaProperty schemaProperty;

    SchemaPropertyWriter(SchemaProperty schemaProperty) {
        this.schemaProperty = schemaProperty;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logFormatted("%s: %s", "size", schemaProperty.size);
        sink.logFormatted("%s: %s", "flags", schemaProperty.flags);
    }
}
