/*
 * Tests TwoDimensionalArray, which is filled from a list with y running fastest, so (x, y) takes
 * list index x * sizeY + y. Lines at a fixed x or y are views: writing to them changes the array.
 * Also covers resizing, and the small int and double arrays, which take their values line by line
 * with x running fastest.
 */
package de.torrino.generics.mda;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TwoDimensionalArrayTest {

  @Test
  void listIsReadWithYRunningFastestAndLinesAreViews() {
    final TwoDimensionalArray<String> array = new TwoDimensionalArray<>(2, 3, List.of("a", "b", "c", "d", "e", "f"));
    // (1, 2) with sizeY 3 is list index 1 * 3 + 2 = 5, which holds "f".
    assertEquals("f", array.getElementAt(1, 2));
    assertEquals(List.of("d", "e", "f"), array.subAtX(1).asList());
    // The line at y = 1 runs over x, through list indexes 1 and 4, which hold "b" and "e".
    assertEquals(List.of("b", "e"), array.subAtY(1).asList());
    // Writing the line at y = 2 sets list indexes 2 and 5.
    array.subAtY(2).setFrom(List.of("x", "y"));
    assertEquals(List.of("a", "b", "x", "d", "e", "y"), array.linearized().asList());
    // (0, 3) would be the internal place of (1, 0)
    assertThrows(IndexOutOfBoundsException.class, () -> array.getElementAt(0, 3));
  }

  @Test
  void resizedKeepsCommonPositions() {
    final TwoDimensionalArray<String> array = new TwoDimensionalArray<>(2, 2, List.of("a", "b", "c", "d"));
    // The result is 3 by 1: (0, 0) = a and (1, 0) = c are kept, and the new position (2, 0) is
    // filled by the function with "new2".
    final TwoDimensionalArray<String> resized = array.resized(3, 1, (x, y) -> "new" + x);
    assertEquals(List.of("a", "c", "new2"), resized.linearized().asList());
  }

  @Test
  void smallIntArrayTakesValuesLineByLine() {
    // The first argument is sizeX = 3, and six values then give sizeY = 2.
    final SmallTwoDimensionalIntArray array = new SmallTwoDimensionalIntArray(3,
                                                                             1, 2, 3,
                                                                             4, 5, 6);
    assertEquals(2, array.sizeY());
    // (1, 0) is the second value of the first line, 2; (0, 1) starts the second line with 4.
    assertEquals(2, array.getValueAt(1, 0));
    assertEquals(4, array.getValueAt(0, 1));
  }

  @Test
  void smallDoubleArrayInvertsLines() {
    final SmallTwoDimensionalDoubleArray array = SmallTwoDimensionalDoubleArray.unitySquare(3);
    // invertX reverses the order along x, so (0, 2) now reads the old (2, 2), while (1, 1) stays
    // in place.
    array.invertX();
    assertEquals(1.0, array.getValueAt(0, 2));
    assertEquals(1.0, array.getValueAt(1, 1));
    // Adds 2 to every value at x = 2: (2, 0) goes from 1.0 to 3.0 and (2, 2) goes from 0.0 to 2.0.
    array.subAtX(2).changeAllValues(v -> v + 2);
    assertEquals(3.0, array.getValueAt(2, 0));
    assertEquals(2.0, array.getValueAt(2, 2));
  }
}
