package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class SimpleDataRecordDescriber implements Describable {
    final SimpleDataRecord simpleRecord;

    SimpleDataRecordDescriber(SimpleDataRecord arg) {
        this.simpleRecord = arg;
    }

    @Override
    public void describe(DumpTarget simpleDataRecord) {
        simpleDataRecord.addText(BitFormat.toHexDump(this.simpleRecord.bytes));
    }
}
