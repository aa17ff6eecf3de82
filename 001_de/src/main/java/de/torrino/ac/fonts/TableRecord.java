package de.torrino.ac.fonts;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry of the table directory of a TrueType file: the table's tag, its position in the file
 * and its length.
 */
final class TableRecord {
  /** The table tag, e.g. "head". */
  final String tag;
  /** The position of the table in the file. */
  final int offset;
  /** The length of the table. */
  final int length;

  /**
   * A table record is 16 bytes: tag, checksum, offset and length, four bytes each.
   */
  TableRecord(InputStream inp) throws IOException {
    tag = TrueTypeFontInfo.readTag(inp);
    // The checksum is read only to move past it; it is not compared with anything.
    TrueTypeFontInfo.readInt(inp); // checksum
    // Offset counts from the start of the file and is the position seekTo moves to.
    offset = TrueTypeFontInfo.readInt(inp);
    length = TrueTypeFontInfo.readInt(inp);
  }
}
