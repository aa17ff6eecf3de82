/*
 * Runs IndexedWireframeCollection's main for 1000 points with standard output captured and checks
 * that the output starts with the duration line for that count.
 */
package de.torrino.acis;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

class IndexedWireframeCollectionTest {
  @Test
  void mainTimesPointInsertion() {
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      IndexedWireframeCollection.main(new String[] {"1000"});
    } finally {
      // Restored in finally, so a throwing main leaves no later output in the buffer.
      System.setOut(oldOut);
    }
    assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("Duration for 1000 points: "));
  }
}
