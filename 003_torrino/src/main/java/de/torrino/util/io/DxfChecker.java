/*
 * Recognises text DXF by its first line. A byte order mark is handled first, and then up to 256
 * bytes are read under a mark. Only the first 64 bytes are split into lines, and the stream is
 * reset afterwards.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.ByteOrderMark;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sees if a file is a DXF (text file).
 *
 */
class DxfChecker implements FileFormatChecker {

  private static final int CHECK_SIZE = 256;

  public DxfChecker() {
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize)
  {
    // skip BOM if present
    try {
      // The mark is set only after this call, so the final reset returns to the position this call
      // leaves.
      ByteOrderMark.check(stream);
    } catch (IOException ex) {
      Debug.error(ex);
      return null;
    }

    // read first bytes from stream
    stream.mark(CHECK_SIZE);
    byte[] buf = new byte[CHECK_SIZE];
    try {
      int bytesRead = stream.read(buf);
      // A single read may return fewer bytes than requested, and data of 64 bytes or less never
      // matches.
      if (bytesRead > 2 * 32) {
        // Example: "  0\r\nSECTION\r\n..." gives "  0" and "SECTION", which trim to 0 and SECTION
        // and match.
        String[] l = new String(buf, 0, 2 * 32, "ascii").split("\r\n|\n|\r");
        if (l.length > 0) {
          String line0 = l[0].trim();
          boolean foundDxfStart = false;
          try {
            // A first line that is not a number throws NumberFormatException and so is no match.
            switch (Integer.parseInt(line0)) {
              case 0:
                foundDxfStart = l.length > 1 && "SECTION".equalsIgnoreCase(l[1].trim());
                break;
              // Group code 999 is a DXF comment, so it is accepted whatever follows.
              case 999:
                foundDxfStart = true;
                break;
            }
          } catch (NumberFormatException ex) {
            // ignore
          }
          if (foundDxfStart) {
            return new SimpleResult(FileFormat.TextDxf, stream, totalSize);
          }
        }
      }
      return null;
    } catch (IOException ex) {
      Debug.trace(ex);
      return null;
    } finally {
      try {
        stream.reset();
      } catch (IOException ex) {
        Debug.error(ex);
      }
    }
  }
}
