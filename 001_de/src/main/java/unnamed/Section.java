/*
 * Base for decoded segments. accept wraps all output in a group titled "Segment " plus the
 * header's segment type. Inside that group, SegmentBody logs the header and then the subclass's
 * writeBody.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

abstract class Section implements MessageSource {

    final SegmentHeader header;

    protected Section(SegmentHeader header) {
        this.header = header;
    }

    protected abstract void writeBody(MessageSink sink);

    @Override
    public void accept(MessageSink sink) {
        sink.logWithCallback(String.format("Segment %s", header.segmentType), new SegmentBody(this));
    }
}
