/*
 * Checks that the true color pure red, 0xff0000, reports color index 1 as its closest indexed
 * color.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcColorTest {

  @Test
  void trueColorReportsTheClosestIndex() {
    assertEquals(1, AcColor.fromRgbColor(0xff0000).getBestMatchingColorIndex());
  }
}
