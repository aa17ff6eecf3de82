/*
 * Reads one index record of a bigfont from the stream: a 16-bit shape code, a 16-bit byte length
 * and a 32-bit file offset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class BigFontEntry {
  public BigFontEntry(BigFontParser parser, InputStream in) throws IOException {
    this.owner = parser;
    code = (char) FontContext.readUInt16(in);
    length = FontContext.readUInt16(in);
    offset = FontContext.readUInt32(in);
  }

  final BigFontParser owner;
  char code;
  int length;
  long offset;
}
