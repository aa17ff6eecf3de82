package de.torrino.ac.view.swing.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This listener disables the rotate tool while the view is flat.
 *
 */
class RotateEnabledListener implements PropertyChangeListener {

    final RotateManipulator rotateManipulator;

    RotateEnabledListener( RotateManipulator rotateManipulator ) {
        this.rotateManipulator = rotateManipulator;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The new value must be a non-null Boolean. True means flat and disables rotation.
        rotateManipulator.setEnabled( !(Boolean)evt.getNewValue() );
    }
}
