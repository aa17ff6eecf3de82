package de.torrino.ac.fonts;

import java.io.IOException;
import java.io.InputStream;

/**
 * A language-tag record of a format-1 name table: length, then offset.
 */
class LangTagRecord implements NameEntry {

  final int index;
  final int length;
  final int offset;
  final TrueTypeFont2 owner;

  LangTagRecord(TrueTypeFont2 owner, int index, InputStream inp) throws IOException {
    this.owner = owner;
    // Tag language IDs start at 0x8000, so tag 2 gets 0x8002.
    this.index = 0x8000 + index;
    length = TrueTypeFont2.readUnsignedShort(inp);
    offset = TrueTypeFont2.readUnsignedShort(inp);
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
