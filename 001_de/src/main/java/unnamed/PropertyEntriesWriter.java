/*
 * Logs every property index entry of the owning SchemaIndex, in list order, through each entry's
 * describe.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class PropertyEntriesWriter implements MessageSource {
    final SchemaIndex owner;

    PropertyEntriesWriter(SchemaIndex owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MessageSink sink) {
        for (SchemaIndex.IndexEntry entry : owner.propertyEntries) {
            entry.describe(sink);
        }
    }
}
