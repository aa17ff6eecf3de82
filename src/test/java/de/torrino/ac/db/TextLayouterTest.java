/*
 * Checks that simplifying MText removes the color code \c255; and keeps only the text Red.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextLayouterTest {
  @Test
  void simplifiedTextDropsTheRgbColorCode() {
    assertEquals("Red", TextLayouter.getSimplifiedTextFromMText(AcCodePage.CODEPAGE_ANSI_1252, "\\c255;Red"));
  }
}
