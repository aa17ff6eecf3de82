package unnamed;

import java.io.IOException;
import java.io.InputStream;

class BigFontEntry {
  public BigFontEntry(BigFontParser parser, InputStream in) throws IOException {
    this.owner = parser;
    code = (char) FontContext.readUnsignedShort(in);
    length = FontContext.readUnsignedShort(in);
    offset = FontContext.readLong(in);
  }

  final BigFontParser owner;
  char code;
  int length;
  long offset;
}
