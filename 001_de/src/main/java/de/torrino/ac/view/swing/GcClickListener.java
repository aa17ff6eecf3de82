package de.torrino.ac.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Asks the runtime for a garbage collection on every mouse click on the indicator.
 */
class GcClickListener extends MouseAdapter {
  final MemoryIndicator indicator;

  GcClickListener(MemoryIndicator indicator) {
    this.indicator = indicator;
  }

  public void mouseClicked(MouseEvent e) {
    // The user clicked the mouse - call GC
    System.gc();
  }
}
