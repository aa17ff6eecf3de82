/*
 * Logs each property of the schema entry held by the given SchemaEntryWriter, in stored order.
 * Each PropertyEntry adds its own "Property" group.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class PropertiesWriter implements MessageSource {

    final SchemaEntryWriter entry;

    PropertiesWriter(SchemaEntryWriter entry) {
        this.entry = entry;
    }

    @Override
    public void accept(MessageSink sink) {
        for (PropertyEntry propertyEntry : entry.entry.properties) {
            propertyEntry.accept(sink);
        }
    }
}
