/*
 * Passes the new value of a property change to the view's static reduction line limit. The value
 * must be a Number.
 */
package de.torrino.ac.view.standard.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MaxStaticLinesListener implements PropertyChangeListener {
  final SpatialView view;

  MaxStaticLinesListener(SpatialView view) {
    this.view = view;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    view.setMaxStaticReducedLines(((Number) event.getNewValue()).intValue());
  }
}
