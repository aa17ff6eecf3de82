/*
 * Tests finding a three-byte sentinel in a buffer: a full match, a match cut off by the buffer
 * end, no match, and a search from a later offset.
 */
package de.torrino.util.ac;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SentinelTest {
  private final Sentinel sentinel = new Sentinel(0xCF, 0x7B, 0x1F);

  @Test
  void findsFullAndCutOccurrences() {
    assertEquals(2, sentinel.findStart(new byte[] {1, 2, (byte) 0xCF, 0x7B, 0x1F, 5}));
    // Only the start of the sentinel fits before the buffer end.
    assertEquals(4, sentinel.findStart(new byte[] {1, (byte) 0xCF, 0, 0, (byte) 0xCF, 0x7B}));
    // The first byte at index 1 is followed by 0, not the second byte, so there is no match and
    // the result is -1.
    assertEquals(-1, sentinel.findStart(new byte[] {1, (byte) 0xCF, 0, 0x7B}));
    // Starting at offset 1 skips the sentinel at 0 and finds the one at 4.
    assertEquals(4, sentinel.findNext(new byte[] {(byte) 0xCF, 0x7B, 0x1F, 0, (byte) 0xCF, 0x7B, 0x1F}, 1));
  }
}
