package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.StateToggleButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import de.torrino.generics.WeakPropertyChangeListener;

/**
 * A JButton which allows the Action which created it to update it.
 *
 */
class ActionButton extends JButton {

	/**
	 * Strong references to the listeners the action holds only weakly. Without this list they
	 * could be collected, and action updates would stop reaching the button.
	 */
	private final Collection<Object> listeners = new LinkedList<Object>();
	
	final I18nAction action;
	final ActionToolBar toolBar;

	ActionButton(ActionToolBar toolBar, String name, Icon icon, I18nAction action) {
		super(name, icon);
		this.toolBar = toolBar;
		this.action = action;

		// Register as listener on the action to repaint when its popup changes.
		// The action only gets a weak wrapper, the listener itself is kept here.
		PopupChangeListener l = new PopupChangeListener(this);
		this.action.addPropertyChangeListener(new WeakPropertyChangeListener(l));
		listeners.add(l);
	}

	/**
	 * Hook method to create a PropertyChangeListener for an Action.
	 * <p>
	 * This method is overridden to make it delegate creation of the
	 * Listener (or null) to the ActionToolBar which installed the button.
	 *
	 * @param action the Action to install the listener on
	 * @return the PropertyChangeListener which is to be installed on that
	 *     action.
	 * @see JButton#createActionPropertyChangeListener(Action)
	 */
	@Override
	protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
		// The toolbar gets the first chance to supply the listener; the default is used only when
		// it returns null.
		PropertyChangeListener pcl = toolBar.createActionChangeListener(this);
		if (pcl == null) {
			pcl = super.createActionPropertyChangeListener(action);
		}
		if (pcl != null) {
			listeners.add(pcl);
			// The action gets only a weak wrapper, so it does not keep the button alive; the list
			// above keeps the real listener.
			return new WeakPropertyChangeListener(pcl);
		} else {
			return null;
		}
	}

	/**
	 * Paint the button, and additionally a marker if the action requests it.
	 * @param g the graphic context to draw on
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The corner marker is drawn only on enabled buttons whose action is locale-bound.
		if (isEnabled()) {
			if (action.isLocaleBound()) {
				StateToggleButton.paintCornerMarker((Graphics2D)g, getBackground(), getSize());
			}
		}
	}
}
