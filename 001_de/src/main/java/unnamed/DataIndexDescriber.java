package unnamed;

import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class DataIndexDescriber implements Describable {
    final DataIndex dataIndex;

    DataIndexDescriber(DataIndex arg) {
        this.dataIndex = arg;
    }

    @Override
    public void describe(DumpTarget dataIndex) {
        dataIndex.printf("%s: %s", "segmentIndex",
                Integer.valueOf(this.dataIndex.segmentIndex));
        dataIndex.printf("%s: %s", "localOffset",
                Integer.valueOf(this.dataIndex.localOffset));
        dataIndex.printf("%s: %s", "schemaIndex",
                Integer.valueOf(this.dataIndex.schemaIndex));
    }
}
