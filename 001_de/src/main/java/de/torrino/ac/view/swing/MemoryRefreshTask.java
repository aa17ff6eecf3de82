/*
 * Runnable that the polling loop queues on the event thread; each run calls refreshMemory.
 */
package de.torrino.ac.view.swing;

class MemoryRefreshTask implements Runnable {
  final MemoryIndicator indicator;
  MemoryRefreshTask(MemoryIndicator indicator) {
    this.indicator = indicator;
  }

  public void run() {
    indicator.refreshMemory();
  }
}
