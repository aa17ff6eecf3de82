/*
 * Passes each new value of a property change to the view's reduce mode. The value must be a
 * ReduceMode, otherwise the cast throws.
 */
package de.torrino.ac.view.standard.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.ReduceMode;

class ReduceModeListener implements PropertyChangeListener {
  final SpatialView view;

  ReduceModeListener(SpatialView view) {
    this.view = view;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    view.setReduceMode((ReduceMode) event.getNewValue());
  }
}
