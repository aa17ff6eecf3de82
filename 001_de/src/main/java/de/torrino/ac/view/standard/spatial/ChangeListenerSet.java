package de.torrino.ac.view.standard.spatial;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A collection of listeners for change events.
 */
public class ChangeListenerSet implements ChangeSource {
  /**
   * Nulls are ignored. Duplicates are kept, so a listener added twice is called twice and must be
   * removed twice.
   */
  private final Collection<ChangeListener2> listeners = new LinkedList<ChangeListener2>();

  @Override
  public void addChangeListener(ChangeListener2 l) {
    if (l != null) listeners.add(l);
  }

  @Override
  public void removeChangeListener(ChangeListener2 l) {
    if (l != null) listeners.remove(l);
  }

  public void fireChanged(boolean broadcast) {
    for (final ChangeListener2 l : listeners) {
      l.changed(broadcast);
    }
  }
}
