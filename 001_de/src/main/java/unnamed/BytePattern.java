package unnamed;

import java.util.Arrays;

/**
 * Byte sequence which can be searched for in byte arrays.
 */
public class BytePattern {

  /** The sequence of bytes to search for. */
  private final byte[] pattern;

  /**
   * The search index. For each byte value, it holds the negated indices of its occurrences in the pattern,
   * the last occurrence first.
   */
  private final int[][] positionsByByte = new int[256][];

  /**
   * Constructor.
   *
   * @param pattern the search pattern.
   * @see #pattern
   */
  public BytePattern(final byte... pattern) {
    this.pattern = pattern;
    // The index must exist before any search. The array is stored, not copied, so changing it
    // afterwards leaves the index stale.
    indexBytes();
  }

  /** Constructs a byte pattern from ints. */
  public BytePattern(final int... bytes) {
    this(Collections2.toBytes(bytes));
  }

  /**
   * Builds the per-byte position index of the pattern.
   */
  private void indexBytes() {
    for (int i = 0; i < pattern.length; i++) {
      byte bs = pattern[i];
      // Java bytes are signed, so they are mapped to 0..255 to index the 256-entry table.
      final int b = ByteUtils.toUnsignedInt(bs);
      if (positionsByByte[b] == null) {
        positionsByByte[b] = new int[] {-i};
      } else {
        final int l = positionsByByte[b].length;
        final int[] a = new int[l + 1];
        // New occurrences are prepended, so each list runs from last to first. For example,
        // pattern 0A 0B 0A gives 0A -> {-2, 0} and 0B -> {-1}.
        a[0] = -i;
        System.arraycopy(positionsByByte[b], 0, a, 1, l);
        positionsByByte[b] = a;
      }
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final BytePattern other = (BytePattern) o;

    // Only the pattern bytes count, since the index is derived from them.
    if (!Arrays.equals(pattern, other.pattern)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(pattern);
  }

  /** Returns length of pattern. */
  public int length() {
    return pattern.length;
  }

  /**
   * Tests whether this pattern matches the input data buffer exactly at the specified offset
   *
   * @param data the input byte array.
   * @param offset where to begin matching.
   * @return true, if There is a match.
   */
  public boolean matchesAt(final byte[] data, final int offset) {
    return matchesPrefix(data, offset, length());
  }

  /**
   * Tests whether the first k bytes of this pattern matches the input data buffer exactly at the specified offset
   *
   * @param data the input byte array.
   * @param offset where to begin matching.
   * @param k the length of prefix to match.
   * @return true, if There is a match.
   */
  public boolean matchesPrefix(final byte[] data, final int offset, final int k) {
    // Prefixes longer than the pattern never match. data needs k bytes from offset, or an
    // ArrayIndexOutOfBoundsException follows.
    if (k > pattern.length) return false;
    for (int i = 0; i < k; i++) {
      final byte b = pattern[i];
      if (b != data[offset + i]) return false;
    }
    return true;
  }

  /**
   * Search the data buffer for the byte pattern.
   *
   * @param data the input byte array;
   * @param offset the start position for searching.
   * @return the offset to the first occurrence of the start of the pattern in the data buffer, or -1, if not
   * found.
   */
  public int indexOf(final byte[] data, final int offset) {
    return indexOfRange(data, offset, data.length);
  }

  /**
   * Search the data buffer for the byte pattern.
   *
   * @param data the input byte array;
   * @param offset the start position for searching.
   * @param end the end position for searching.
   * @return the offset to the first occurrence of the start of the pattern in the data buffer, or -1, if not
   * found.
   */
  public int indexOfRange(final byte[] data, final int offset, final int end) {
    int ix = offset;
    while (ix < end) {
      // ix2 is the last byte of the current window, clipped to end.
      final int ix2 = Math.min(ix + pattern.length, end) - 1;
      final int b = ByteUtils.toUnsignedInt(data[ix2]);
      final int[] ia = positionsByByte[b];
      // Tries every pattern position holding this byte, last occurrence first.
      if (ia != null) {
        int maxBacktrack = 0;
        for (int i : ia) {
          int r = matchAtShift(data, ix, ix2, i);
          if (r >= 0) return r;
          maxBacktrack = Math.min(r, maxBacktrack);
        }
        // Negative results encode a backtrack, and the smallest one sets the advance. For example,
        // r = -3 moves ix forward by 4.
        ix += 1 - maxBacktrack;
      } else {
        // The byte occurs nowhere in the pattern, so no match can cover it. A whole pattern length
        // is skipped.
        ix += pattern.length;
      }
    }
    return -1;
  }

  /**
   * Checks whether the pattern matches when the byte at offset is aligned with the pattern index -i.
   *
   * @param data the input array
   * @param min the earliest allowed search position
   * @param offset the position where the current byte occurs
   * @param i the current offset to check
   * @return the match offset, or a negative backtrack value
   */
  private int matchAtShift(final byte[] data, final int min, final int offset, final int i) {
    // The byte at offset is aligned with pattern index -i.
    if (i == 0) {
      // the offset is at the first byte of the pattern. Full hit or none.
      return matchesPrefix(data, offset, Math.min(data.length - offset, pattern.length)) ? offset : 1 - pattern.length;
    } else {
      // offset2 is where the pattern would start for this alignment.
      int offset2 = offset + i;
      // A candidate may not start before min.
      if (offset2 < min) {
        // the potential match would start before the minimum position
        return offset2 - min;
      }
      final int b = ByteUtils.toUnsignedInt(data[offset2]);
      final int ia[] = positionsByByte[b];
      // The byte at the candidate start is absent from the pattern, so this alignment is dropped.
      if (ia == null) {
        // we can jump over the whole pattern
        return -i - pattern.length;
      }
      // maximum backtrack
      int maxBacktrack = (-i) - pattern.length;
      // Realigns on each occurrence of the start byte. Recursion ends at index 0 or below min,
      // since every other step moves backwards.
      for (int ii : ia) {
        final int r = matchAtShift(data, min, offset2, ii);
        if (r >= 0) return r;
        maxBacktrack = Math.min(r, maxBacktrack);
      }
      return maxBacktrack;
    }
  }

  public String toString() {
    // Reserves four characters per byte plus the braces. For three bytes, "{ 01, 02, 03 }" needs
    // 14.
    StringBuilder sb = new StringBuilder(4 * length() + 3);
    sb.append("{ ");
    boolean first = true;
    for (byte b : pattern) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      // A byte prints as two hex digits, negatives included, e.g. (byte) -1 as ff.
      sb.append(String.format("%02x", b));
    }
    sb.append(" }");
    return sb.toString();
  }
}
