/*
 * Runs AcIndexedColors.main with standard output and standard error both captured, restoring both
 * streams afterward. Standard error must stay empty. Standard output must hold exactly three
 * lines, the first matching b3b3b3 to itself for background 808080 and color 818181.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcIndexedColorsTest {

  @Test
  void mainFindsTheExpectedCorrectedColors() {
    final PrintStream oldOut = System.out;
    final PrintStream oldErr = System.err;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      AcIndexedColors.main(new String[0]);
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    // mismatches go to standard error
    assertEquals("", err.toString());
    assertEquals("b3b3b3 == b3b3b3 (bg: 808080 color: 818181)", out.toString().split("\\R")[0]);
    // Splitting on \R drops trailing empty strings, so a final line end does not count as a fourth
    // line.
    assertEquals(3, out.toString().split("\\R").length);
  }
}
