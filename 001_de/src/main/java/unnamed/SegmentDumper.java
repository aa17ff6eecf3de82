/*
 * Logs one raw segment for the RawSegments dump: first the segment header describes itself, then
 * the bytes read after it are written as a hex dump. DwgReader builds one for each segment whose
 * index entry has a size.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class SegmentDumper implements MessageSource {
    final SegmentHeader segment;
    final DwgFormatReader reader;
    final byte[] data;
    final DwgReader owner;

    SegmentDumper(DwgReader dwgReader, SegmentHeader segmentHeader, DwgFormatReader bitReader, byte[] bytes) {
        this.owner = dwgReader;
        this.segment = segmentHeader;
        this.reader = bitReader;
        this.data = bytes;
    }

    @Override
    public void accept(MessageSink segmentDumper) {
        this.segment.accept(segmentDumper);
        segmentDumper.info(BitFormat.toHexDump(this.data));
    }
}
