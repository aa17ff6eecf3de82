/*
 * Checks that AcCodePage.main prints one HTML list item per code page DXF name. Each name must be
 * in uppercase, ANSI_1252 must be among them, and the list must be sorted without regard to case.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AcCodePageTest {

  @Test
  void mainListsAllDxfNamesSortedAndInUppercase() {
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard output goes into a buffer for the call and is restored in the finally block, even
    // if main throws.
    System.setOut(new PrintStream(out, true));
    try {
      AcCodePage.main(new String[0]);
    } finally {
      System.setOut(oldOut);
    }
    final List<String> names = new ArrayList<>();
    for (String line : out.toString().split("\\R")) {
      // The pattern requires a tab and six spaces before each item, and allows no lowercase letter
      // and no further tag inside it.
      assertTrue(line.matches("\t      <li>[^a-z<]+</li>"), line);
      names.add(line.replaceAll(".*<li>(.*)</li>", "$1"));
    }
    assertTrue(names.contains("ANSI_1252"), names.toString());
    final List<String> sorted = new ArrayList<>(names);
    sorted.sort(String.CASE_INSENSITIVE_ORDER);
    assertEquals(sorted, names);
  }
}
