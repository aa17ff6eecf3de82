/*
 * Background loop started by each addNotify. While running is set, it queues the indicator's
 * refresh task on the event thread and then sleeps for the current interval, ignoring interrupts.
 */
package de.torrino.ac.view.swing;

import javax.swing.SwingUtilities;

class MemoryPollingTask implements Runnable {
  final MemoryIndicator indicator;
  MemoryPollingTask(MemoryIndicator indicator) {
    this.indicator = indicator;
  }

  public void run() {
    while (indicator.running.get()) {
      // schedule
      SwingUtilities.invokeLater(indicator.updateTask);
      try {
        Thread.sleep(indicator.updateIntervalMs.get());
      } catch (InterruptedException e) {
        // ignore
      }
    }
  }
}
