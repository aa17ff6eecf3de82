/*
 * Builds the bzip2 result for a stream: the given stream stays the basic stream, and a decoding
 * stream over it becomes the only wrapped stream.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Implementation of a <code>Result</code>. Only used locally.
 */
class BZip2StreamResult implements FileFormatChecker.Result {
  @NotNull
  private final InputStream basicStream;

  @NotNull
  private final Collection<FileFormatChecker.StreamInfo> wrapped;

  public BZip2StreamResult(@NotNull InputStream basicStream) throws IOException {
    this.basicStream = basicStream;
    // Reads the header from basicStream and throws IOException when it is not bzip2, so no result
    // exists for other data.
    InputStream tempStream = new BZip2InputStream(basicStream);
    // The decoding stream may lack mark/reset, which nested format checks require, so it is
    // buffered when needed.
    if (!tempStream.markSupported()) {
      tempStream = new BufferedInputStream(tempStream);
    }
    this.wrapped = Types.asList(
        new FileFormatChecker.StreamInfo(tempStream)
    );
  }

  @NotNull
  @Override
  public FileFormat getFormat() {
    return FileFormat.BZip2;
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
  public Iterator<FileFormatChecker.StreamInfo> wrappedStreams() throws IOException {
    // Each call gives a new iterator over the same single StreamInfo, whose size is -1 and whose
    // name is null.
    return this.wrapped.iterator();
  }
}
