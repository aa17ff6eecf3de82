/*
 * Enables the distance tool exactly when the new flatness value is false; that value must be a
 * non-null Boolean, or unboxing throws.
 */
package de.torrino.ac.view.swing.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This listener disables the distance tool while the view is flat.
 *
 */
class DistanceEnabledListener implements PropertyChangeListener {

    final DistanceManipulator distanceManipulator;

    DistanceEnabledListener( DistanceManipulator distanceManipulator ) {
        this.distanceManipulator = distanceManipulator;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        distanceManipulator.setEnabled( !(Boolean)evt.getNewValue() );
    }
}
