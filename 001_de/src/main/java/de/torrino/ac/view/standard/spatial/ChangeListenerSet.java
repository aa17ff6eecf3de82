/*
 * Keeps change listeners in insertion order and notifies each of them through fireChanged; null
 * listeners are ignored when adding and when removing.
 */
package de.torrino.ac.view.standard.spatial;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A collection of listeners for change events.
 */
public class ChangeListenerSet implements ChangeSource {
  private final Collection<SpatialViewChangeListener> listeners = new LinkedList<SpatialViewChangeListener>();

  @Override
  public void addChangeListener(SpatialViewChangeListener l) {
    // Duplicates are kept, so a listener added twice is notified twice.
    if (l != null) listeners.add(l);
  }

  @Override
  public void removeChangeListener(SpatialViewChangeListener l) {
    if (l != null) listeners.remove(l);
  }

  public void fireChanged(boolean broadcast) {
    for (final SpatialViewChangeListener l : listeners) {
      l.changed(broadcast);
    }
  }
}
