/*
 * Logs a schema's indices as one comma-joined line, for example "indices: 3, 7". Its properties
 * follow as a nested "[Properties]" group through PropertiesWriter.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SchemaEntryWriter implements MessageSource {

    final SchemaEntry entry;

    SchemaEntryWriter(SchemaEntry entry) {
        this.entry = entry;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logFormatted("%s: %s", "indices", CollectionUtil.join(", ", CollectionUtil.map(entry.indices, CollectionUtil.TO_STRING)));

        sink.logWithCallback("[Properties]", new PropertiesWriter(this));
    }
}
