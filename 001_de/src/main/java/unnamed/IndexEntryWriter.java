/*
 * Logs the three numbers of one schema index entry, its index, segment index and local offset, as
 * "name: value" lines written directly to the given sink.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class IndexEntryWriter implements MessageSource {

    final SchemaIndex.IndexEntry entry;

    IndexEntryWriter(SchemaIndex.IndexEntry entry) {
        this.entry = entry;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logFormatted("%s: %s", "index", entry.index);
        sink.logFormatted("%s: %s", "segmentIndex", entry.segmentIndex);
        sink.logFormatted("%s: %s", "localOffset", entry.localOffset);
    }
}
