package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * {@link FileFormatChecker} for ACIS binary files (SAB), which start with
 * <code>ACIS BinaryFile</code> or, in newer versions, <code>ASM BinaryFile4</code>.
 */
class SabChecker implements FileFormatChecker {
  private static final MagicNumberChecker[] INTROS = {
      new SimpleMagicNumberChecker("ACIS BinaryFile".getBytes(StandardCharsets.US_ASCII)),
      new SimpleMagicNumberChecker("ASM BinaryFile4".getBytes(StandardCharsets.US_ASCII))
  };

  public SabChecker() {
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    // isMatch resets the stream after each test, so the second intro is compared from the same
    // start. A match also leaves the stream unread for the result.
    for (MagicNumberChecker intro : INTROS) {
      if (intro.isMatch(stream)) {
        return new SimpleResult(FileFormat.Sab, stream, totalSize);
      }
    }
    // null tells the caller the stream is not SAB.
    return null;
  }
}
