/*
 * Reads one segment index entry: a bit-long offset, then an unsigned 32-bit size held as a long.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;

class IndexEntry {
  final long offset;
  final long size;

  IndexEntry(DwgFormatReader reader) {
    offset = reader.readBitLongValue();
    size = ByteUtils.toUnsignedLong(
        reader.readUnsignedInt());
  }

  /**
   * False for a size of zero.
   */
  boolean hasSize() {
    return this.size > 0;
  }
}
