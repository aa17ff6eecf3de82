package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;

class IndexEntry {
  final long offset;
  final long size;

  IndexEntry(DwgReader2 reader) {
    offset = reader.readBitLongValue();
    // The size is the unsigned int widened to a long. hasSize treats zero as empty.
    size = ByteUtils.toUnsignedLong(
        reader.readUnsignedInt());
  }

  boolean hasSize() {
    return this.size > 0;
  }
}
