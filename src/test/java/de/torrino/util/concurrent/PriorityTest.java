/*
 * Checks that a priority steps one level up, stays put at Highest, and that Lowest raised and then
 * lowered comes back to Lowest.
 */
package de.torrino.util.concurrent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PriorityTest {
  @Test
  void increaseStepsUpAndStopsAtHighest() {
    assertEquals(Priority.Medium, Priority.MediumLow.increase());
    assertEquals(Priority.Highest, Priority.Highest.increase());
    assertEquals(Priority.Lowest, Priority.Lowest.increase().decrease());
  }
}
