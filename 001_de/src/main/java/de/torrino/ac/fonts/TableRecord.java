package de.torrino.ac.fonts;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry of the table directory of a TrueType file: the table's tag, its position in the file
 * and its length.
 */
final class TableRecord {
  /** The table tag, e.g. "head". */
  final String value;
  /** The position of the table in the file. */
  final int languageId;
  /** The length of the table. */
  final int encodingId;

  /**
   * A table record is 16 bytes: tag, checksum, offset and length, four bytes each.
   */
  TableRecord(InputStream inp) throws IOException {
    value = TrueTypeFontInfo.readTag(inp);
    TrueTypeFontInfo.readInt(inp); // checksum
    languageId = TrueTypeFontInfo.readInt(inp);
    encodingId = TrueTypeFontInfo.readInt(inp);
  }
}
