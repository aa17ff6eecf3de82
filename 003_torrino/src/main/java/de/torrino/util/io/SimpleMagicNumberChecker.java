package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.InputStream;

/**
 * {@link MagicNumberChecker} for formats without wrapped streams.
 * The format is set by the {@link FileFormat} which owns this checker.
 */
class SimpleMagicNumberChecker extends MagicNumberChecker {
  /**
   * Null until setFormat runs. Results made before that carry no format.
   */
  private FileFormat format;

  SimpleMagicNumberChecker(@NotNull byte[] magic) {
    super(magic);
  }

  void setFormat(@NotNull FileFormat format) {
    this.format = format;
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    // Whether isMatch rewinds the stream is up to MagicNumberChecker.
    return isMatch(stream) ? new SimpleResult(this.format, stream, totalSize) : null;
  }
}
