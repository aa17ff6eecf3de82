/*
 * Tests the static debug facility: numbered % placeholders, warnings going both to standard error
 * and to registered handlers together with the caller's stack position, and a bit mask that
 * decides which kinds of output appear. The mask is global state, so it is reset after each test.
 * Handlers added here stay registered, so each one keeps only the calls made on its own thread.
 */
package de.torrino.util.debug;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DebugTest {

  @AfterEach
  void resetMask() {
    // Puts back the mask the first test uses, so a setMask call in one test cannot change what the
    // next test sees.
    Debug.init(94L);
  }

  @Test
  void messagesReachConsoleAndListenersWithCallerPosition() {
    final List<String> received = new ArrayList<>();
    // only this thread's messages: threads of earlier tests may still report
    final Thread self = Thread.currentThread();
    Debug.addMessageHandler((message, position) -> {
      if (Thread.currentThread() == self) received.add(message + " @ " + position);
    });
    final PrintStream oldErr = System.err;
    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    // Autoflush pushes each printed line into the buffer before the buffer is read back.
    System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    try {
      Debug.init(94L);
      // %0 takes 42 and %1 takes "x", which gives "Value 42 of x" after the WARNING: prefix.
      Debug.warn("Value %0 of %1", 42, "x");
      Debug.message("standard messages are off in mask 94");
    } finally {
      System.setErr(oldErr);
    }
    assertTrue(err.toString(StandardCharsets.UTF_8).contains("WARNING: Value 42 of x"));
    assertEquals(1, received.size());
    // The position names the calling test method and its source file, not a method of Debug. The
    // line number is left open so that edits to this file keep the test passing.
    assertTrue(received.get(0).startsWith("WARNING: Value 42 of x @ de.torrino.util.debug.DebugTest.messagesReachConsoleAndListenersWithCallerPosition(DebugTest.java:"),
               received.get(0));
  }

  @Test
  void tracesOnlyWithTraceBit() {
    final List<String> traces = new ArrayList<>();
    final Thread self = Thread.currentThread();
    Debug.addTraceListener((message, position) -> {
      if (Thread.currentThread() == self) traces.add(message);
    });
    // Mask 32 has bit 1 cleared, so the trace is dropped and trace mode reads false; mask 1 sets
    // that bit.
    Debug.setMask(32L);
    Debug.trace("hidden");
    assertFalse(Debug.getTraceMode());
    Debug.setMask(1L);
    Debug.trace("redraw time: %0", 17);
    assertEquals(List.of("redraw time: 17"), traces);
  }

  @Test
  void placeholdersWithoutArgumentStayAndMultiDigitIndexesWork() {
    // %1 has no argument, so it stays as written, and a % with no digits after it also stays.
    assertEquals("a %1 100%", Debug.format("%0 %1 100%", "a"));
    final Object[] args = new Object[11];
    args[10] = "ten";
    // The index is read as all the digits that follow, so %10 means argument 10, not %1 followed
    // by "0".
    assertEquals("ten!", Debug.format("%10!", args));
    // With no arguments at all, the text comes back unchanged.
    assertEquals("no args %0", Debug.format("no args %0"));
  }
}
