/*
 * One language-tag record of a TrueType name table in format 1, read as two big-endian unsigned
 * shorts. As a NameEntry it helps size the string storage.
 */
package de.torrino.ac.fonts;

import java.io.IOException;
import java.io.InputStream;

class LangTagRecord implements NameEntry {

  final int index;
  final int length;
  final int offset;
  final TrueTypeFontInfo owner;

  LangTagRecord(TrueTypeFontInfo owner, int index, InputStream inp) throws IOException {
    this.owner = owner;
    // The index is stored offset by 0x8000, so record 0 gets 0x8000 and record 3 gets 0x8003.
    this.index = 0x8000 + index;
    length = TrueTypeFontInfo.readUnsignedShort(inp);
    offset = TrueTypeFontInfo.readUnsignedShort(inp);
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public int getLength() {
    return length;
  }
}
