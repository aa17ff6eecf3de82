package unnamed;

import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.BitReader;
import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class SegmentDumper implements Describable {
    final SegmentHeader segment;
    final BitReader reader;
    final byte[] data;
    final DwgReader owner;

    SegmentDumper(DwgReader dwgReader, SegmentHeader segmentHeader, BitReader bitReader, byte[] bytes) {
        this.owner = dwgReader;
        this.segment = segmentHeader;
        this.reader = bitReader;
        this.data = bytes;
    }

    @Override
    public void describe(DumpTarget segmentDumper) {
        this.segment.dump(this.reader);
        this.reader.addText(BitFormat.toHexDump(this.data));
    }
}
