package de.torrino.util.io;

import de.torrino.annotation.NotNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * Implementation of a <code>Result</code> for GZip streams. Only used locally.
 */
class GZipStreamResult implements FileFormatChecker.Result {
  @NotNull
  private final InputStream basicStream;

  @NotNull
  private final FileFormatChecker.StreamInfo wrapped;

  /**
   * Throws IOException when the GZip header is broken. The header bytes are read from basicStream.
   */
  public GZipStreamResult(@NotNull InputStream basicStream) throws IOException {
    // The GZIPInputStream constructor reads the header from basicStream at once, so a stream that
    // is not GZip fails here. Afterwards basicStream is already past the header.
    this.basicStream = basicStream;
    // nested checkers need mark/reset
    this.wrapped = new FileFormatChecker.StreamInfo(new BufferedInputStream(new GZIPInputStream(basicStream)));
  }

  @NotNull
  @Override
  public FileFormat getFormat() {
    return FileFormat.GZip;
  }

  @NotNull
  @Override
  public InputStream getBasicStream() {
    return this.basicStream;
  }

  @Override
  public boolean hasWrappedStreams() {
    return true;
  }

  @NotNull
  @Override
  public Iterator<FileFormatChecker.StreamInfo> wrappedStreams() {
    // Always exactly this one stream, holding the decompressed content. Each call returns the same
    // StreamInfo, so reads on it carry over between calls.
    return Collections.singletonList(this.wrapped).iterator();
  }
}
