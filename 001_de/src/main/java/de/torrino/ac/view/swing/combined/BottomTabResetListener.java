package de.torrino.ac.view.swing.combined;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

	/**
	* Selects the first tab of the bottom tabbed pane when the new property value is true.
*/
class BottomTabResetListener implements PropertyChangeListener {
	final DrawingDisplayPanel owner;

	BottomTabResetListener(DrawingDisplayPanel owner) {
		this.owner = owner;
	}

		public void propertyChange(PropertyChangeEvent event) {
			// The cast throws NullPointerException or ClassCastException unless the new value is a
			// non-null Boolean.
			if ((Boolean) event.getNewValue()) {
				owner.bottomTabs.setSelectedIndex(0);
			}
		}
	}
