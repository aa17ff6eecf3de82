/*
 * Logs a PageInfo's segment index and size as name/value lines; the accept parameter is the sink,
 * and the page info is the field.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class PageInfoDescriber implements MessageSource {
    final PageInfo pageInfo;

    PageInfoDescriber(PageInfo argc) {
        this.pageInfo = argc;
    }

    @Override
    public void accept(MessageSink pageInfo) {
        pageInfo.logFormatted("%s: %s", "segmentIndex",
                Integer.valueOf(this.pageInfo.segmentIndex));
        pageInfo.logFormatted("%s: %s", "segmentSize",
                Integer.valueOf(this.pageInfo.segmentSize));
    }
}
