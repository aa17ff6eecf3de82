package unnamed;

import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

import java.util.Iterator;

class BlobRecordDescriber implements Describable {
    final BlobRecord blobRecord;

    BlobRecordDescriber(BlobRecord arg) {
        this.blobRecord = arg;
    }

    @Override
    public void describe(DumpTarget blobRecord) {
        blobRecord.printf("%s: %s", "totalDataSize",
                Long.valueOf(this.blobRecord.totalSize));
        blobRecord.printf("%s: %s", "pageCount",
                Integer.valueOf(this.blobRecord.pageCount));
        blobRecord.printf("%s: %s", "pageSize",
                Integer.valueOf(this.blobRecord.pageSize));
        blobRecord.printf("%s: %s", "lastPageSize",
                Integer.valueOf(this.blobRecord.lastPageSize));
        for (Iterator iterator = this.blobRecord.pageInfos.iterator(); iterator
                .hasNext(); ) {
            PageInfo pageInfo = (PageInfo) iterator.next();

            pageInfo.describe(blobRecord);
        }
    }
}
