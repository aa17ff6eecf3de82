/*
 * Parses object type data from a buffer in a fixed order: 0x1c skipped bytes, an ASCII user type
 * and a byte-based clipboard format, then an optional Unicode section. The getters prefer the
 * Unicode values when they carry content and otherwise return the first ones.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Object type data: a user type and a clipboard format,
 * optionally followed by Unicode versions of both after a Unicode marker.
 */
@SuppressWarnings({"CanBeFinal"})
public class CompObjStream {

  private final String userType;
  private final ClipboardFormatName clipboardFormat;
  private final String unicodeUserType;
  private final ClipboardFormatName unicodeClipboardFormat;

  public CompObjStream(final ByteBuffer sbb) throws IOException {
    CompoundUtils.skipBytes(sbb, 0x1c);

    userType = CompoundUtils.readAsciiString(sbb);
    clipboardFormat = new ClipboardFormatName(sbb, false);

    final int streamLength = sbb.getInt();
    // Only a length from 1 to 0x28 leads into the Unicode section; zero, negative or larger values
    // leave both Unicode fields null and stop reading.
    if ((streamLength <= 0) || (streamLength > 0x28)) {
      this.unicodeUserType = null;
      this.unicodeClipboardFormat = null;
    } else {

      // Those streamLength bytes are passed over unread before the marker.
      CompoundUtils.skipBytes(sbb, streamLength);

      final int unicodeMarker = sbb.getInt();

      // A wrong marker aborts the whole parse instead of just dropping the Unicode values.
      if (unicodeMarker != 0x71B239F4) {
        throw new IOException(String.format("Invalid Unicode Marker 0x%08x!", unicodeMarker));
      }

      this.unicodeUserType = CompoundUtils.readUtf16String(sbb);
      this.unicodeClipboardFormat = new ClipboardFormatName(sbb, true);
    }
  }

  public String getUserType() {
    // An empty Unicode user type falls back to the ASCII one.
    return (unicodeUserType != null) && !unicodeUserType.isEmpty() ? unicodeUserType : userType;
  }

  public ClipboardFormatName getClipboardFormat() {
    return (unicodeClipboardFormat != null) && unicodeClipboardFormat.hasValue() ? unicodeClipboardFormat : clipboardFormat;
  }

  @Override
  public String toString() {
    return "CompObjstram{\n" +
        "  UserType:        " + getUserType() + "\n" +
        "  ClipBoardFormat: " + getClipboardFormat() + "\n" +
        '}';
  }
}
