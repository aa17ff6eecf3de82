/*
 * Decodes a clipboard format from a buffer. A leading int32 picks the case: -1 or -2 is followed
 * by a standard format code, 0 means an empty name, and a positive value gives the length of a
 * name in chars or bytes. After construction exactly one of standardFormat and name is non-null,
 * and hasValue and toString read that pair.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a clipboard format name.
 */
public class ClipboardFormatName {

  private final StandardClipboardFormat standardFormat;
  private final String name;

  public ClipboardFormatName(final ByteBuffer sbb, final boolean unicode) throws IOException {
    final int dataLength = sbb.getInt();
    // Any other negative length falls to the default branch and is rejected there.
    switch (dataLength) {
      case -1:
      case -2: {
        final int idx = sbb.getInt();
        this.standardFormat = StandardClipboardFormat.fromCode(idx);
        if (this.standardFormat == null) {
          throw new IOException("Undefined standard clipboard format " + idx + "!");
        }
        this.name = null;
        break;
      }
      case 0: {
        this.standardFormat = null;
        this.name = "";
        break;
      }
      default: {
        this.standardFormat = null;
        if (dataLength < 0) {
          throw new IOException("Invalid clipboard format name length " + dataLength + "!");
        }
        // Each Unicode char takes two bytes, so remaining bytes are halved before the check; for
        // example, 9 remaining bytes leave room for only 4 chars.
        if ((unicode ? sbb.remaining() / 2 : sbb.remaining()) < dataLength) {
          throw new BufferUnderflowException();
        }
        if (unicode) {
          final char[] chars = new char[dataLength];
          for (int i = 0; i < dataLength; ++i) {
            chars[i] = sbb.getChar();
          }
          // dataLength is at least 1 here, so the last index exists, and a trailing NUL terminator
          // is dropped from the name.
          this.name = (chars[chars.length - 1] == '\0') ? new String(chars, 0, chars.length - 1) : new String(chars);
        } else {
          final byte[] bytes = new byte[dataLength];
          sbb.get(bytes);
          //noinspection HardCodedStringLiteral
          this.name = (bytes[bytes.length - 1] == '\0') ? new String(bytes, 0, bytes.length - 1, "ISO8859-1") : new String(bytes, "ISO8859-1");
        }
      }
    }
  }

  /**
   * The empty name from a zero length counts as no value, which lets CompObjStream fall back to
   * the non-Unicode format.
   */
  public boolean hasValue() {
    return ((standardFormat != null) || ((name != null) && !name.isEmpty()));
  }

  public StandardClipboardFormat getStandardFormat() {
    return standardFormat;
  }

  @Override
  public String toString() {
    // A name wins over a standard format, and a standard format prints in brackets, for example
    // "[BitMap]".
    return (name != null) ? name : String.format("[%s]", standardFormat);
  }
}
