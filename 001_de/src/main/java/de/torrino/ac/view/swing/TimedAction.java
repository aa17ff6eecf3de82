/*
 * Base for localized actions bound to a DrawingView that carry a fixed delay, reported through
 * getDelay. The constructor always sets enabled to true.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.LocalizedAction;

import unnamed.DrawingView;

public abstract class TimedAction extends LocalizedAction implements TimedItem {
  protected final DrawingView item;
  protected final boolean enabled;
  private final long delay;

  protected TimedAction(DrawingView item, long delay, String title) {
    super(title);
    this.item = item;
    this.delay = delay;
    this.enabled = true;
  }

  public long getDelay() {
    return delay;
  }
}
