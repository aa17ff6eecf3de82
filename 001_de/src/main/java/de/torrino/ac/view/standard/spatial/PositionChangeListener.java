/*
 * Applies a changed coordinate-system position option to the view's controller. SpatialView2
 * registers it for "View_CoordinatesSystemPosition".
 */
package de.torrino.ac.view.standard.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.IntPreference;

class PositionChangeListener implements PropertyChangeListener {
    final SpatialView2 view;
    PositionChangeListener (SpatialView2 view) {
        this.view = view;
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be an IntPreference; its integer value becomes the controller's
        // flags.
        view.getController().setFlags(((IntPreference)evt.getNewValue()).getValue().intValue());
    }
}
