package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class DataRecordHeaderDescriber implements Describable {
    final DataRecordHeader header;

    DataRecordHeaderDescriber(DataRecordHeader arg) {
        this.header = arg;
    }

    @Override
    public void describe(DumpTarget dataRecordHeader) {
        dataRecordHeader.printf("%s: %s", "handle", Handle.format(this.header.handle));
        dataRecordHeader.printf("%s: %s", "localOffset",
                Long.valueOf(this.header.localOffset));
        this.header.payload.describe(dataRecordHeader);
    }
}
