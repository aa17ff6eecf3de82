/*
 * Logs every search index entry of the owning SearchIndex, in list order, through each entry's
 * describe.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SchemasWriter implements MessageSource {

    final SearchIndex owner;

    SchemasWriter(SearchIndex owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MessageSink sink) {
        for (SearchIndexEntry entry : owner.schemas) {
            entry.describe(sink);
        }
    }
}
