package de.torrino.util.io;

import de.torrino.annotation.NotNull;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;

/**
 * Result of a format check for a format without wrapped streams.
 */
class SimpleResult implements FileFormatChecker.Result {
  @NotNull
  private final FileFormat format;
  @NotNull
  private final InputStream basicStream;

  /**
   * @param format      the detected format
   * @param basicStream the checked stream
   * @param totalSize   length of the original data (-1 if unknown), not needed for formats without wrapped streams
   */
  SimpleResult(@NotNull FileFormat format, @NotNull InputStream basicStream, long totalSize) {
    // totalSize is accepted only to match the constructors of subclasses.
    this.format = format;
    this.basicStream = basicStream;
  }

  @NotNull
  @Override
  public FileFormat getFormat() {
    return this.format;
  }

  @NotNull
  @Override
  public InputStream getBasicStream() {
    // Returns the checked stream itself, so reading it continues from its current position.
    return this.basicStream;
  }

  @Override
  public boolean hasWrappedStreams() {
    // Subclasses that return true must also override wrappedStreams.
    return false;
  }

  @NotNull
  @Override
  public Iterator<FileFormatChecker.StreamInfo> wrappedStreams() {
    // Empty rather than null, so callers can iterate without a check.
    return Collections.emptyIterator();
  }
}
