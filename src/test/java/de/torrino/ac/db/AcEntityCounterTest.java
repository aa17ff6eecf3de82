/*
 * Runs AcEntityCounter.main on a DWG test resource and on a file that does not exist, capturing
 * standard output. The output must report an error for the missing file and show a LINE count both
 * before and after the ===== separator of the total. It must never say FATAL.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AcEntityCounterTest {

  @Test
  void mainCountsTheModelSpaceEntitiesOfEachDrawingAndTheTotal(@TempDir Path dir) throws IOException {
    final Path dwg = dir.resolve("testDWG2000.dwg");
    // The resource is copied into the temporary directory so that main gets a real file path.
    try (InputStream in = AcEntityCounterTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
      Files.copy(in, dwg);
    }
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      AcEntityCounter.main(new String[] {dwg.toString(), dir.resolve("missing.dwg").toString()});
    } finally {
      System.setOut(oldOut);
    }
    final String text = out.toString();
    // the missing file is reported, the readable one is counted, and the total follows
    assertTrue(text.contains("*** ERROR ***"), text);
    // Text before the separator holds the per-file counts and text from it onward holds the total;
    // a missing separator gives -1 and fails the next assertion.
    final int total = text.indexOf("=====");
    assertTrue(total > 0, text);
    // (?s) lets the dot match line ends, so the LINE count may stand on any line of its part.
    assertTrue(text.substring(0, total).matches("(?s).*\\s+LINE:\\d+.*"), text);
    assertTrue(text.substring(total).matches("(?s).*\\s+LINE:\\d+.*"), text);
    assertFalse(text.contains("FATAL"), text);
  }
}
