package unnamed;

import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class PageInfoDescriber implements Describable {
    final PageInfo pageInfo;

    PageInfoDescriber(PageInfo argc) {
        this.pageInfo = argc;
    }

    @Override
    public void describe(DumpTarget pageInfo) {
        pageInfo.printf("%s: %s", "segmentIndex",
                Integer.valueOf(this.pageInfo.segmentIndex));
        pageInfo.printf("%s: %s", "segmentSize",
                Integer.valueOf(this.pageInfo.segmentSize));
    }
}
