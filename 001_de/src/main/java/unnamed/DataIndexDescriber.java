/*
 * Logs the three fields of one DataIndex as name/value lines; this is the callback
 * DataIndex.accept hands to the sink.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class DataIndexDescriber implements MessageSource {
    final DataIndex dataIndex;

    DataIndexDescriber(DataIndex arg) {
        this.dataIndex = arg;
    }

    @Override
    public void accept(MessageSink dataIndex) {
        dataIndex.logFormatted("%s: %s", "segmentIndex",
                Integer.valueOf(this.dataIndex.segmentIndex));
        dataIndex.logFormatted("%s: %s", "localOffset",
                Integer.valueOf(this.dataIndex.localOffset));
        dataIndex.logFormatted("%s: %s", "schemaIndex",
                Integer.valueOf(this.dataIndex.schemaIndex));
    }
}
