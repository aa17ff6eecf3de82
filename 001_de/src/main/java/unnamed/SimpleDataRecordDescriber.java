/*
 * Logs the whole byte array of a SimpleDataRecord as one hex dump to the sink given to accept.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class SimpleDataRecordDescriber implements MessageSource {
    final SimpleDataRecord simpleRecord;

    SimpleDataRecordDescriber(SimpleDataRecord arg) {
        this.simpleRecord = arg;
    }

    @Override
    public void accept(MessageSink simpleDataRecord) {
        simpleDataRecord.info(BitFormat.toHexDump(this.simpleRecord.bytes));
    }
}
