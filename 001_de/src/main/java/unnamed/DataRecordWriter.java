/*
 * Callback passed to logWithCallback by DataRecordSection.writeBody. It hands the sink to each
 * record header in list order.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class DataRecordWriter implements MessageSource {
    final DataRecordSection section;

    DataRecordWriter(DataRecordSection section) {
        this.section = section;
    }

    @Override
    public void accept(MessageSink sink) {
        for (DataRecordHeader record: section.records) {
            record.accept(sink);
        }
    }

}
