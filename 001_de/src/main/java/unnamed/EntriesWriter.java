/*
 * Logs every schema index entry of the owning SchemaIndex, in list order, by calling each entry's
 * describe on the same sink.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class EntriesWriter implements MessageSource {

    final SchemaIndex owner;

    EntriesWriter(SchemaIndex owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MessageSink sink) {
        for (SchemaIndex.IndexEntry entry : owner.schemaEntries) {
            entry.describe(sink);
        }
    }
}
