package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Repaints a button when the popup property of its action changes.
 *
 */
class PopupChangeListener implements PropertyChangeListener {
	
	final ActionButton button;

	PopupChangeListener(ActionButton button) {
		this.button = button;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only this exact property name causes a repaint; all other changes are ignored here.
		if ("de.torrino.gimmicks.swing.ResourcedAction.POPUP".equals(evt.getPropertyName())) {
			button.repaint();
		}
	}
}
