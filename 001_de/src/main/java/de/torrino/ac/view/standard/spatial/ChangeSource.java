package de.torrino.ac.view.standard.spatial;

/**
 * A source for change listeners.
 */
public interface ChangeSource {
  /**
   * Adds a listener for view changes.
   */
  void addChangeListener(SpatialViewChangeListener l);

  /**
   * Removes a listener for view changes.
   */
  void removeChangeListener(SpatialViewChangeListener l);

}
