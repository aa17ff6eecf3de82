package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class SegmentDumper implements MessageSource {
    final SegmentHeader segment;
    final DwgReader2 reader;
    final byte[] data;
    final DwgReader owner;

    SegmentDumper(DwgReader dwgReader, SegmentHeader segmentHeader, DwgReader2 bitReader, byte[] bytes) {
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
