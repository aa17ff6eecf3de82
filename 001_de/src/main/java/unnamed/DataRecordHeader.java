/*
 * Reads the fixed part of one data record entry: a size that must equal 0x14, one unused value, a
 * handle and an offset. payload starts as null and is not set here.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

class DataRecordHeader implements MessageSource {

  long handle;

  long localOffset;

  BlobPayload payload;

  DataRecordHeader(final DwgFormatReader bitFormat) {
    final int size = bitFormat.readUnsignedInt();
    // Any other size throws before the rest of the entry is read.
    if (size != 0x14) {
      throw new AcRuntimeException("Unexpected data record entry size: " + size);
    }
    bitFormat.readUnsignedInt(); // not used
    this.handle = bitFormat.readBitLongValue();
    this.localOffset = ByteUtils.toUnsignedLong(bitFormat.readUnsignedInt());
  }

  @Override
  public void accept(MessageSink s) {
    s.logWithCallback("Data Record Header", new DataRecordHeaderDescriber(this));
  }
}
