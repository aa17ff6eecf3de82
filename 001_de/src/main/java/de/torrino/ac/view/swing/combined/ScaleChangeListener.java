/*
 * Applies each new numeric property value as the pick radius of the panel's current view
 * controller, doing nothing while no view is set.
 */
package de.torrino.ac.view.swing.combined;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ScaleChangeListener implements PropertyChangeListener {
	final DrawingDisplayPanel owner;

	ScaleChangeListener(DrawingDisplayPanel owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (owner.spatialDisplay == null) {
			return;
		}
		owner.spatialDisplay.getController().setPickRadius(((Number) event.getNewValue()).doubleValue());
	}
}
