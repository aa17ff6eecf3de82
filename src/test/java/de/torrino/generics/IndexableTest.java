/*
 * Tests Indexable views over arrays: negative indexes through gyt, sub-ranges with bounds checks,
 * insertion into a copy, hex conversion of bytes, and searches that compare with equals.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IndexableTest {
  @Test
  void negativeIndexCountsFromEnd() {
    final Indexable<String> idx = Indexable.viewArray("a", "b", "c");
    // With size 3, gyt(-1) reads index 2 and gyt(-3) reads index 0.
    assertEquals("c", idx.gyt(-1));
    assertEquals("a", idx.gyt(-3));
    assertEquals(3.0, DoubleIndexable.viewArray(1.0, 2.0, 3.0).gyt(-1));
  }

  @Test
  void subSetChecksBoundsAndShiftsIndexes() {
    // subSet(1, 3) covers b and c, so index 0 of the sub-range maps to index 1 of the source.
    final Indexable<String> sub = Indexable.viewArray("a", "b", "c", "d").subSet(1, 3);
    assertEquals(2, sub.size());
    assertEquals("b", sub.get(0));
    assertThrows(IndexOutOfBoundsException.class, () -> sub.get(2));
    // An end before the start is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Indexable.viewArray("a").subSet(1, 0));
    assertEquals(Indexable.viewArray("c", "x", "d"), Indexable.viewArray("c", "d").withInsertedItemAt(1, "x"));
  }

  @Test
  void hexStringRoundTrip() {
    final byte[] bytes = { 0, -1, 0x1a };
    // Each byte becomes two lowercase hex digits, so -1 gives "ff".
    assertEquals("00ff1a", ByteIndexable.viewArray(bytes).toHexString());
    // Parsing accepts upper- and lowercase digits.
    assertArrayEquals(bytes, ByteIndexable.bytesFromHexString("00FF1a"));
  }

  @Test
  void findByEqualElementStartsAtGivenIndex() {
    final Indexable<String> idx = Indexable.viewArray("a", new String("b"), "c", "b");
    // new String creates distinct objects, so a match at index 1 shows that the search uses equals
    // and not identity.
    assertEquals(1, idx.findFirst(new String("b")));
    // The search starts at index 2 and skips the b at index 1.
    assertEquals(3, idx.findNext("b", 2));
    assertEquals(-1, idx.findFirst("x"));
  }
}
