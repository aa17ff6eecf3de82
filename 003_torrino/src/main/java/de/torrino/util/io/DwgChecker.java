/*
 * Recognises DWG data by its first six ASCII bytes: "AC", a digit, a digit or '.', then two
 * digits. The bytes are read under a mark, and the stream is reset afterwards.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * {@link FileFormatChecker} for DWG.
 *
 */
class DwgChecker implements FileFormatChecker {

  public DwgChecker() {
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    byte[] buf = new byte[6];
    stream.mark(buf.length);
    try {
      // A short read counts as no match; "AC1015" and "AC1.50" match, "AC10A5" does not.
      if (stream.read(buf) == buf.length) {
        String k = new String(buf, StandardCharsets.US_ASCII);
        if (k.startsWith("AC") && Character.isDigit(k.charAt(2)) &&
            (Character.isDigit(k.charAt(3)) || k.charAt(3) == '.') &&
            Character.isDigit(k.charAt(4)) && Character.isDigit(k.charAt(5))) {
          return new SimpleResult(FileFormat.Dwg, stream, totalSize);
        }
      }
      return null;
    } catch (IOException ex) {
      Debug.trace(ex);
      return null;
    } finally {
      // The reset runs on match, mismatch and error, so the next checker reads from the same
      // position.
      try {
        stream.reset();
      } catch (IOException ex) {
        Debug.error(ex);
      }
    }
  }
}
