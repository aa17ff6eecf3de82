/*
 * Passes each property change on to the view's controller as its visibility. SpatialView2
 * registers it for the "View_DisplayingCoordinatesSystem" option.
 */
package de.torrino.ac.view.standard.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DisplayingListener implements PropertyChangeListener {
    final SpatialView2 view;
    DisplayingListener(SpatialView2 view) {
        this.view = view;
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a Boolean; a null value fails when it is unboxed.
        view.getController().setVisible((Boolean)evt.getNewValue());
    }
}
