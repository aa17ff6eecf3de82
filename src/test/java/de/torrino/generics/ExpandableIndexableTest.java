/*
 * Tests the expandable indexables for ints, doubles and objects, whose add and remove return new
 * instances and leave earlier ones unchanged. The cases focus on instances that share storage:
 * adding to an older or a shortened instance must not change values that a newer instance reads.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpandableIndexableTest {
  @Test
  void addLeavesEarlierInstancesUnchanged() {
    ExpandableIntIndexable grown = ExpandableIntIndexable.empty();
    for (int i = 0;  i < 10;  ++i) {
      // Builds 0 through 9 by repeated add, keeping only the newest instance.
      grown = grown.add(i);
    }
    final ExpandableIntIndexable a = grown;
    final ExpandableIntIndexable b = a.add(100);
    final ExpandableIntIndexable c = a.add(200);   // must not overwrite b's value in shared storage
    assertEquals(10, a.size());
    assertEquals(100, b.get(10));
    assertEquals(200, c.get(10));
    // a keeps size 10, so index 10 is out of bounds for it even though b and c each hold a value
    // there.
    assertThrows(IndexOutOfBoundsException.class, () -> a.get(10));
    // Equality compares elements across implementations, so an array view equals an expandable
    // instance with the same values.
    assertEquals(IntIndexable.viewArray(0, 1, 2), ExpandableIntIndexable.from(0, 1, 2));
  }

  @Test
  void doubleInsertRemoveAndTransform() {
    final ExpandableDoubleIndexable knots = ExpandableDoubleIndexable.from(1.0, 3.0);
    // Adding at index 1 inserts 2.0 there and shifts 3.0 to index 2.
    final ExpandableDoubleIndexable inserted = knots.add(1, 2.0);
    assertEquals(DoubleIndexable.viewArray(1.0, 2.0, 3.0), inserted);
    assertEquals(DoubleIndexable.viewArray(1.0, 3.0), inserted.remove(1));
    // knots still holds [1.0, 3.0] after insertion and removal on instances derived from it.
    assertEquals(DoubleIndexable.viewArray(1.0, 3.0), knots);
    // The function is applied to each element: 1.0 gives 2.0 and 3.0 gives 6.0.
    assertArrayEquals(new double[] { 2.0, 6.0 }, knots.transformed(d -> 2 * d).toArray());
    // the shortened instance shares storage with the longer one, adding to it must copy
    final ExpandableDoubleIndexable shorter = inserted.remove(2);
    assertEquals(DoubleIndexable.viewArray(1.0, 2.0, 9.0), shorter.add(9.0));
    // Appending 9.0 to shorter leaves index 2 of inserted at 3.0.
    assertEquals(3.0, inserted.get(2));
  }

  @Test
  void genericAddSharesOnlyWhileNewest() {
    final ExpandableIndexable<String> ab = ExpandableIndexable.fromArray("a", "b");
    final ExpandableIndexable<String> abc = ab.add("c");
    // ab is extended a second time after abc was made from it, so "d" must not overwrite the "c"
    // that abc reads.
    final ExpandableIndexable<String> abd = ab.add("d");
    assertEquals(Indexable.viewArray("a", "b", "c"), abc);
    assertEquals(Indexable.viewArray("a", "b", "d"), abd);
    // gyt(-1) reads the last element.
    assertEquals("c", abc.gyt(-1));
  }
}
