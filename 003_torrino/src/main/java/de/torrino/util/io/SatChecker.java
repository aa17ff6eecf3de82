/*
 * Recognizes ACIS text files by reading at most 64 bytes and accepting them only if the first line
 * holds exactly four whitespace-separated integers. The stream is marked before reading and reset
 * in the finally block, so the same stream is back at its start for the next checker whether or
 * not this one matches.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * {@link FileFormatChecker} for ACIS text files (SAT).
 * Their first line holds four integers: version, number of records, number of bodies and flags,
 * e.g. <code>700 0 1 0</code>.
 */
class SatChecker implements FileFormatChecker {
  private static final int CHECK_SIZE = 64;

  public SatChecker() {
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    stream.mark(CHECK_SIZE);
    byte[] buf = new byte[CHECK_SIZE];
    try {
      int bytesRead = stream.readNBytes(buf, 0, buf.length);
      String text = new String(buf, 0, bytesRead, StandardCharsets.US_ASCII);
      // A first line longer than the 64-byte window has no newline in range and is rejected.
      int lineEnd = text.indexOf('\n');
      if (lineEnd < 0) {
        return null;
      }
      String[] items = text.substring(0, lineEnd).trim().split("\\s+");
      if (items.length != 4) {
        return null;
      }
      for (String item : items) {
        // Parsing only serves to throw, so a line such as 700 0 1 x ends in the
        // NumberFormatException branch and returns null.
        Integer.parseInt(item);
      }
      return new SimpleResult(FileFormat.Sat, stream, totalSize);
    } catch (NumberFormatException ex) {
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
