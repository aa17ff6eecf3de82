package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

class DataRecordHeader implements Describable {

  long handle;

  long localOffset;

  BlobPayload payload;

  DataRecordHeader(final DwgBitReader bitFormat) {
    final int size = bitFormat.readInt();
    if (size != 0x14) {
      throw new AcRuntimeException("Unexpected data record entry size: " + size);
    }
    bitFormat.readInt(); // not used
    this.handle = bitFormat.readLong();
    this.localOffset = ByteUtils.toUnsignedLong(bitFormat.readInt());
  }

  @Override
  public void describe(DumpTarget s) {
    s.addChild("Data Record Header", new DataRecordHeaderDescriber(this));
  }
}
