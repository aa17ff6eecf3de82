/*
 * Logs the fields of a BlobRecord to a message sink: the four size values as name/value lines,
 * then each PageInfo through its own accept, in list order.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.Iterator;

class BlobRecordDescriber implements MessageSource {
    final BlobRecord blobRecord;

    BlobRecordDescriber(BlobRecord arg) {
        this.blobRecord = arg;
    }

    @Override
    public void accept(MessageSink blobRecord) {
        blobRecord.logFormatted("%s: %s", "totalDataSize",
                Long.valueOf(this.blobRecord.totalSize));
        blobRecord.logFormatted("%s: %s", "pageCount",
                Integer.valueOf(this.blobRecord.pageCount));
        blobRecord.logFormatted("%s: %s", "pageSize",
                Integer.valueOf(this.blobRecord.pageSize));
        blobRecord.logFormatted("%s: %s", "lastPageSize",
                Integer.valueOf(this.blobRecord.lastPageSize));
        for (Iterator iterator = this.blobRecord.pageInfos.iterator(); iterator
                .hasNext(); ) {
            PageInfo pageInfo = (PageInfo) iterator.next();

            pageInfo.accept(blobRecord);
        }
    }
}
