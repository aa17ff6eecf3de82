/*
 * Writes an ID index as two lines. The first is its handle as formatted by Handle.format. The
 * second is its indexes as Arrays.toString text, for example "[1, 2]".
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.util.Arrays;

class IdIndexWriter implements MessageSource {

    final IdIndex index;

    IdIndexWriter(IdIndex index) {
        this.index = index;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logFormatted("%s: %s", "Handle", Handle.format(index.handle));
        sink.logFormatted("%s: %s", "Indexes", Arrays.toString(index.indexes));
    }
}
