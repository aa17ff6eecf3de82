package de.torrino.ac.fonts;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A record of the TrueType naming table. Its text lies in the string storage of the font it
 * was read from.
 */
class NameRecord implements NameEntry {
  final TrueTypeFontInfo owner;
  final int platformId;
  final int encodingId;
  final int languageId;
  final int nameId;
  final int length;
  final int offset;

  /**
   * A record is six unsigned big-endian shorts, 12 bytes, read in their order in the file.
   */
  NameRecord(TrueTypeFontInfo owner, InputStream inp) throws IOException {
    this.owner = owner;
    platformId = TrueTypeFontInfo.readUnsignedShort(inp);
    encodingId = TrueTypeFontInfo.readUnsignedShort(inp);
    languageId = TrueTypeFontInfo.readUnsignedShort(inp);
    nameId = TrueTypeFontInfo.readUnsignedShort(inp);
    length = TrueTypeFontInfo.readUnsignedShort(inp);
    offset = TrueTypeFontInfo.readUnsignedShort(inp);
  }

  int getPlatformId() {
    return platformId;
  }

  /**
   * Name IDs beyond the known ones give {@code null}.
   */
  NameId getNameType() {
    final NameId[] values = NameId.values();
    // The ID is used as the ordinal, so ID 4 gives FullFontName and IDs of 24 and above give null.
    // Since the ID is unsigned, it is never negative.
    return nameId < values.length ? values[nameId] : null;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public int getLength() {
    return length;
  }

  /**
   * Decodes the text by platform: 0 Unicode, 1 Macintosh, 3 Windows; other platforms are not
   * supported.
   */
  String decodeString() throws UnsupportedEncodingException {
    switch (platformId) {
      case 0:
        // Offset and length index the owner's string storage, so that storage must already be
        // read.
        return owner.decodeUnicode(offset, length, encodingId);
      case 1:
        return owner.decodeMacString(offset, length, encodingId);
      case 3:
        return owner.decodeWindowsString(offset, length, encodingId);
      default:
        throw new UnsupportedEncodingException("Unsupported platform " + platformId);
    }
  }
}
