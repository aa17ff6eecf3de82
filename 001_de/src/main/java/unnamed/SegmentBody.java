/*
 * Callback that fills a segment's group. The header is logged first and the segment's own body
 * second, so header lines always precede body lines.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SegmentBody implements MessageSource {

    final Section segment;

    SegmentBody(Section segment) {
        this.segment = segment;
    }

    @Override
    public void accept(MessageSink sink) {
        segment.header.accept(sink);
        segment.writeBody(sink);
    }
}
