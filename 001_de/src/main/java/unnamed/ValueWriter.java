/*
 * Logs the raw value bytes of the property behind the given PropertyEntryWriter as a hex dump. The
 * dump is sent at warning level and is only built when the value is not null.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class ValueWriter implements MessageSource {

    final PropertyEntryWriter property;

    ValueWriter(PropertyEntryWriter property) {
        this.property = property;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.warning(BitFormat.toHexDump(property.property.value));
    }
}
