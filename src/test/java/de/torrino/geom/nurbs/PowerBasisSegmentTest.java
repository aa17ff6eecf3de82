/*
 * Runs the self-test main of PowerBasisSegment with System.out captured and restored in finally,
 * and expects nothing printed, since any printed line reports a mismatch.
 */
package de.torrino.geom.nurbs;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PowerBasisSegmentTest {
  @Test
  void selfTestPrintsNoMismatch() {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      PowerBasisSegment.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertEquals("", buffer.toString());
  }
}
