package de.torrino.util.ac;

import de.torrino.annotation.NotNull;

import java.util.Arrays;

/**
 * A fixed byte sequence marking a position in a file, e.g. the start or end of a DWG section.
 */
public final class Sentinel {
  @NotNull
  private final byte[] bytes;

  /**
   * @param bytes the bytes, not copied
   */
  public Sentinel(@NotNull byte[] bytes) {
    // The array is shared, so changing it later changes this sentinel, its equality and its hash
    // code.
    this.bytes = bytes;
  }

  /**
   * @param bytes the bytes as values 0 to 255
   */
  public Sentinel(int... bytes) {
    this.bytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // The cast keeps the low 8 bits: 0xff is stored as -1.
      this.bytes[i] = (byte) bytes[i];
    }
  }

  /**
   * @return number of bytes
   */
  public int length() {
    return bytes.length;
  }

  /**
   * @return the bytes, not copied
   */
  @NotNull
  public byte[] getBytes() {
    return bytes;
  }

  /**
   * Find the first position in a buffer where this sentinel starts.
   * Near the end of the buffer a start counts if the remaining bytes match the start of this sentinel,
   * so a sentinel cut by the buffer end is found, too.
   * @param buffer buffer to search
   * @return index of the first (possibly cut) occurrence, or {@code -1}
   */
  public int findStart(@NotNull byte[] buffer) {
    return findNext(buffer, 0);
  }

  /**
   * Find the first position from a given index on where this sentinel starts, as {@link #findStart(byte[])}.
   * @param buffer buffer to search
   * @param from   index to start searching
   * @return index of the first (possibly cut) occurrence at or after {@code from}, or {@code -1}
   */
  public int findNext(@NotNull byte[] buffer, int from) {
    for (int start = Math.max(0, from); start < buffer.length; start++) {
      // Near the end only the remaining bytes are compared. A 4-byte sentinel in a 10-byte buffer
      // is checked with 2 bytes at index 8 and 1 byte at index 9. An empty sentinel matches at the
      // first searched index.
      final int len = Math.min(bytes.length, buffer.length - start);
      if (Arrays.equals(buffer, start, start + len, bytes, 0, len)) {
        return start;
      }
    }
    return -1;
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hashCode depend only on the byte content.
    return this == o || (o instanceof Sentinel && Arrays.equals(bytes, ((Sentinel) o).bytes));
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(3 * bytes.length);
    for (byte b : bytes) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      // & 0xff prints each byte unsigned, 00 to FF.
      sb.append(String.format("%02X", b & 0xff));
    }
    return sb.toString();
  }
}
