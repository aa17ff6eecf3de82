package de.torrino.util.ac;

import de.torrino.annotation.NotNull;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

/**
 * Property change support whose events can be switched off for a while.
 * Calls of {@link #disable()} and {@link #reenable()} nest: events are fired again after as many
 * {@code reenable()} calls as there were {@code disable()} calls.
 */
public class SwitchablePropertyChangeSupport extends PropertyChangeSupport {
  private static final long serialVersionUID = 4218043150617632471L;

  private int disableCount;

  /**
   * @param sourceBean the source of the events
   */
  public SwitchablePropertyChangeSupport(@NotNull Object sourceBean) {
    super(sourceBean);
  }

  /**
   * Stop firing events until {@link #reenable()} is called.
   */
  public synchronized void disable() {
    ++disableCount;
  }

  /**
   * Undo one {@link #disable()}.
   */
  public synchronized void reenable() {
    // Extra reenable calls are ignored, so the count never goes negative and a later disable still
    // takes effect.
    if (disableCount > 0) {
      --disableCount;
    }
  }

  private synchronized boolean isDisabled() {
    return disableCount > 0;
  }

  /**
   * All other fire methods end here. Events fired while disabled are dropped.
   */
  @Override
  public void firePropertyChange(PropertyChangeEvent event) {
    // Events fired while disabled are dropped, not queued, so listeners never learn of those
    // changes.
    if (!isDisabled()) {
      super.firePropertyChange(event);
    }
  }
}
