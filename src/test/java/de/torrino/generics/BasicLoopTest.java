/*
 * Tests Loop as a ring of items where the last item links back to the first. Removing an item
 * detaches it from the loop and relinks its neighbors. A search runs around the ring at most once,
 * and duplicate removal compares items with equals. The values helper collects the loop's values
 * in iteration order so that whole sequences can be compared.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BasicLoopTest {
  /**
   * Copies values() into a list so that assertEquals can compare contents and order, for example
   * [a, c] after b is removed.
   */
  private static List<String> values(Loop<String> loop) {
    final List<String> result = new ArrayList<>();
    loop.values().forEach(result::add);
    return result;
  }

  @Test
  void loopIsClosedAndRemovedItemsKeepNeighbors() {
    final Loop<String> loop = new Loop<>();
    final Loop.Item<String> a = loop.add("a");
    final Loop.Item<String> b = loop.add("b");
    loop.add("c");
    assertSame(a, loop.getLastItem().getNext());
    assertSame(loop.getLastItem(), a.getPrevious());
    // With three items, advancing b by two steps passes c and wraps around to a.
    assertSame(a, b.advanced(2));
    b.remove();
    // A removed item no longer belongs to a loop but still holds its neighbor links, so
    // b.getNext() yields c.
    assertNull(b.getLoop());
    assertEquals("c", b.getNext().getValue());
    assertEquals(List.of("a", "c"), values(loop));
    a.remove();
    assertEquals("c", loop.first().getValue());
    // Removing an item that was already removed throws IllegalStateException.
    assertThrows(IllegalStateException.class, a::remove);
  }

  @Test
  void findStartsAtItemAndWrapsOnce() {
    final Loop<String> loop = new Loop<>();
    final Loop.Item<String> a = loop.add("a");
    final Loop.Item<String> b = loop.add("b");
    // The search begins at the item itself, so a predicate that always matches returns b.
    assertSame(b, b.findNext(i -> true));
    // Starting from b, the search wraps past the end of the ring to reach a.
    assertSame(a, b.findNext(i -> i.getValue().equals("a")));
    // When no item matches after one full turn, the result is null.
    assertNull(a.findPrevious(i -> i.getValue().equals("x")));
    // Rotation puts b in front and keeps the ring's order, giving [b, a].
    loop.rotateForwardUntilValue(v -> v.equals("b"));
    assertEquals(List.of("b", "a"), values(loop));
  }

  @Test
  void removeSuccessiveDuplicatesIncludesWrapAround() {
    final Loop<String> loop = new Loop<>();
    for (String s : new String[] { "x", "y", "y", "z", "x" }) {
      // This form of add lets the loop build an item through the given factory, here one with
      // value equality.
      loop.add((l, prev, next) -> new EqualItem(l, prev, next, s));
    }
    loop.removeSuccessiveDuplicates();
    // In x, y, y, z, x the second y goes, and one x goes because the last and first items are
    // neighbors in the ring, leaving [y, z, x].
    assertEquals(List.of("y", "z", "x"), values(loop));
  }

  /** Item with value equality, as the loop's duplicates are found by equals. */
  private static class EqualItem extends Loop.Item<String> {
    EqualItem(BasicLoop<Loop.Item<String>> loop, Loop.Item<String> prev, Loop.Item<String> next, String value) {
      super(loop, prev, next, value);
    }

    @Override
    public boolean equals(Object o) {
      // Only values are compared, so two distinct items that both hold "y" count as duplicates.
      return o instanceof Loop.Item && getValue().equals(((Loop.Item<?>)o).getValue());
    }

    @Override
    public int hashCode() {
      return getValue().hashCode();
    }
  }
}
