package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream which counts the bytes read, so it knows its position.
 */
public class CountingInputStream extends FilterInputStream {
  private long position;
  private long markedPosition;

  /**
   * @param in stream to read from, its current position counts as 0
   */
  public CountingInputStream(@NotNull InputStream in) {
    // FilterInputStream.read(byte[]) calls read(b, 0, len) of this class, so those reads are
    // counted too.
    super(in);
  }

  /**
   * @return the number of bytes read or skipped
   */
  public long getPosition() {
    return position;
  }

  @Override
  public int read() throws IOException {
    final int result = in.read();
    if (result >= 0) {
      ++position;
    }
    return result;
  }

  @Override
  public int read(@NotNull byte[] b, int off, int len) throws IOException {
    final int result = in.read(b, off, len);
    // -1 at end of stream and 0 for len 0 leave the position unchanged.
    if (result > 0) {
      position += result;
    }
    return result;
  }

  @Override
  public long skip(long n) throws IOException {
    final long result = in.skip(n);
    if (result > 0) {
      position += result;
    }
    return result;
  }

  @Override
  public synchronized void mark(int readlimit) {
    in.mark(readlimit);
    // Recorded after in.mark, so the count matches the point reset will return to.
    markedPosition = position;
  }

  @Override
  public synchronized void reset() throws IOException {
    in.reset();
    // Set only after in.reset succeeds. If it throws, the position is unchanged.
    position = markedPosition;
  }
}
