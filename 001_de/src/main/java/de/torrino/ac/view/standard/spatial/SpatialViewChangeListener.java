package de.torrino.ac.view.standard.spatial;

/**
 * A listener for changes when rendering a spatial document view.
 */
public interface SpatialViewChangeListener {
  /**
   * Invoked when a change has occured..
   */
  void changed(boolean broadcast);
}
