/*
 * When run, sets the foreground color of its owner panel's progress bar, as a task that can be
 * queued for later.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;

class ForegroundUpdater implements Runnable {

  ForegroundUpdater(final ProgressStatusPanel owner, final Color color) {
    this.owner = owner;
    this.color = color;
  }

  @Override
  public void run() {
    owner.progressBar.setForeground(color);
  }

  final ProgressStatusPanel owner;
  final Color color;
}
