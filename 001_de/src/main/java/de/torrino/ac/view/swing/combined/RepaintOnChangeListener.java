package de.torrino.ac.view.swing.combined;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Listener for changes that 'modify' the view and cause a repaint.
 */
class RepaintOnChangeListener implements PropertyChangeListener {
	/**
	 * Every property change triggers a repaint, whatever property it is.
	 */
	final DrawingDisplayPanel owner;

	RepaintOnChangeListener(DrawingDisplayPanel owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event) {
		owner.repaintDisplay();
	}
}
