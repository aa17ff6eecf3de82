/*
 * Passes the new value of a property change to the view's dynamic reduction limit. The value must
 * be a Number, otherwise the cast throws.
 */
package de.torrino.ac.view.standard.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MaxDynamicObjectsListener implements PropertyChangeListener {
  final SpatialView view;

  MaxDynamicObjectsListener(SpatialView view) {
    this.view = view;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    view.setMaxDynamicReducedObjects(((Number) event.getNewValue()).intValue());
  }
}
