package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} implementation for ACIS.
 */
class DwgAcisInputStream extends InputStream {
  @NotNull
  private final DwgReader reader;
  private final long startPosition;
  private final long streamLengthBits;

  /**
   * Creates an input stream for ACIS data.
   *
   * @param reader      the DWG reader to read the data from.
   * @param dataLength  the number of bytes to read.
   */
  DwgAcisInputStream(@NotNull DwgReader reader, int dataLength) {
    this.reader = reader;
    this.startPosition = reader.getPosition().getBitPosition();
    // Positions are bit-based, so the length is kept in bits, e.g. 10 bytes gives 80.
    this.streamLengthBits = ((long) dataLength) << 3;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int read() throws IOException {
    long posBits = reader.getPosition().getBitPosition();
    // Position comes from the shared reader, so any other read on it also moves this stream.
    if (posBits - startPosition < streamLengthBits) {
      return reader.readBits(8);
    } else {
      return -1;
    }
  }

  /**
   * Returns the byte position in respect to the start position.
   *
   * @return the current byte position in respect to the start position.
   */
  private int getBytePosition() {
    return (int) ((reader.getPosition().getBitPosition() - startPosition) >>> 3);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int read(@NotNull byte[] b, int off, int len) throws IOException {
    if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    }

    // byte number that will be handled in this read operation, limited by the bytes remaining in the stream
    int counter = Math.max(0, Math.min(len, (int) (streamLengthBits >>> 3) - getBytePosition()));

    if (counter > 0) {
      reader.readBytes(b, off, counter);
    }

    // -1 signals end of stream only when bytes were requested; a zero-length request returns 0.
    return counter == 0 && len > 0 ? -1 : counter;
  }

}
