/*
 * Logs a DataRecordHeader's handle, formatted by Handle.format, and its local offset, then lets
 * the attached payload log itself to the same sink.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class DataRecordHeaderDescriber implements MessageSource {
    final DataRecordHeader header;

    DataRecordHeaderDescriber(DataRecordHeader arg) {
        this.header = arg;
    }

    @Override
    public void accept(MessageSink dataRecordHeader) {
        dataRecordHeader.logFormatted("%s: %s", "handle", Handle.format(this.header.handle));
        dataRecordHeader.logFormatted("%s: %s", "localOffset",
                Long.valueOf(this.header.localOffset));
        // Needs payload to be set; the payload logs its own section under this one.
        this.header.payload.accept(dataRecordHeader);
    }
}
