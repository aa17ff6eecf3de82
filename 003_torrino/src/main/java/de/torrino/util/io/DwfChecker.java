package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.util.IOUtil;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link FileFormatChecker} for DWF.
 *
 */
public class DwfChecker implements FileFormatChecker {

  public DwfChecker() {
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    // -1 means unknown size and is still checked. A known size below the 12-byte header cannot
    // match.
    if (totalSize != -1 && totalSize < 12) {
      return null;
    }
    byte[] checkBuf = new byte[12];
    try {
      // Marked before reading so that the finally block restores the start for other checkers.
      stream.mark(checkBuf.length);
      try {
        IOUtil.readFully(stream, checkBuf);
        if (extractVersion(checkBuf) != null) {
          return new SimpleResult(FileFormat.Dwf, stream, totalSize);
        }
        return null;
      } finally {
        stream.reset();
      }
    } catch (IOException ex) {
      // Any IOException, including one from reset(), makes this checker report no match.
      Debug.warn(ex);
      return null;
    }
  }

  /**
   * Try to determine the version of a DWF file.
   *
   * @param firstBytes at least the first 12 bytes of a file as a byte array
   * @return the version if it could be determined, otherwise <code>null</code>.
   */
  @Nullable
  public static Pair<Integer> extractVersion(@NotNull byte[] firstBytes) {
    // Expected header form is "(DWF Vnn.nn)".
    if (firstBytes.length >= 12 &&
        firstBytes[0] == '(' &&
        firstBytes[1] == 'D' &&
        firstBytes[2] == 'W' &&
        firstBytes[3] == 'F' &&
        firstBytes[4] == ' ' &&
        firstBytes[5] == 'V' &&
        Character.isDigit(firstBytes[6]) &&
        Character.isDigit(firstBytes[7]) &&
        firstBytes[8] == '.' &&
        Character.isDigit(firstBytes[9]) &&
        Character.isDigit(firstBytes[10]) &&
        firstBytes[11] == ')') {
      // Example: "(DWF V06.00)" gives major 6 and minor 0.
      int major = 10 * toDigit(firstBytes[6]) + toDigit(firstBytes[7]);
      int minor = 10 * toDigit(firstBytes[9]) + toDigit(firstBytes[10]);
      return Pair.createPair(major, minor);
    }
    return null;
  }

  private static int toDigit(byte b) {
    // Only meaningful for ASCII digits, which callers verify first.
    return b - '0';
  }
}
