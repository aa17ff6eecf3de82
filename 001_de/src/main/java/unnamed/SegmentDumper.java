package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class SegmentDumper implements MessageSource {
    final SegmentHeader segment;
    final DwgBitReader reader;
    final byte[] data;
    final DwgReader owner;

    SegmentDumper(DwgReader dwgReader, SegmentHeader segmentHeader, DwgBitReader bitReader, byte[] bytes) {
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
