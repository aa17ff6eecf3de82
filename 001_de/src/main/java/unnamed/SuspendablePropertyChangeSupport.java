/*
 * Property change support whose event dispatch can be switched off and on with a nesting counter.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * While disabled, events passed through firePropertyChange(PropertyChangeEvent) are dropped;
 * disable and enable calls nest and must be balanced.
 */
public class SuspendablePropertyChangeSupport extends PropertyChangeSupport {

  /**
   * Number of disable calls not yet matched by enable; events pass only while it is zero.
   */
  private final AtomicInteger disableCount = new AtomicInteger(0);

  public SuspendablePropertyChangeSupport(Object sourceBean) {
    super(sourceBean);
  }

  public synchronized void disable() {
    disableCount.incrementAndGet();
  }

  public synchronized void enable() {
    // The counter is decremented before the check, so an unbalanced enable leaves it negative and
    // isEnabled stays false even after the exception.
    if (disableCount.decrementAndGet() < 0) {
      throw new RuntimeException("reenabled() called more often than disable()!");
    }
  }

  public final synchronized boolean isEnabled() {
    return disableCount.get() == 0;
  }

  @Override
  public void firePropertyChange(PropertyChangeEvent evt) {
    // Dropped events are not queued, so nothing is replayed when dispatch is re-enabled.
    if (isEnabled()) super.firePropertyChange(evt);
  }

}
