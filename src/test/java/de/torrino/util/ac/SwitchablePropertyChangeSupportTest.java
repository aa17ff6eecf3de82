/*
 * Checks that disabling event firing nests like a counter: after two disable calls, one reenable
 * still drops events, and only the second lets them reach listeners again.
 */
package de.torrino.util.ac;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SwitchablePropertyChangeSupportTest {
  @Test
  void dropsEventsUntilEveryDisableIsUndone() {
    final SwitchablePropertyChangeSupport support = new SwitchablePropertyChangeSupport(this);
    final List<String> fired = new ArrayList<>();
    support.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
    support.disable();
    support.disable();
    support.firePropertyChange("a", 1, 2);
    support.reenable();
    support.firePropertyChange("b", false, true);
    support.reenable();
    support.firePropertyChange("c", "x", "y");
    // Only "c" arrives: "a" was fired under both disables and "b" under the one still left.
    assertEquals(List.of("c"), fired);
  }
}
