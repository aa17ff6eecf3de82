/*
 * Swing action that shows the window returned by Debug.getDebugWindow(false) each time the action
 * is fired.
 */
package de.torrino.app.swing;

import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action which shows the debug window.
 */
class ShowDebugAction extends AbstractAction {

	final MainWindow owner;

	ShowDebugAction(MainWindow owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		Debug.getDebugWindow(false).setVisible(true);
	}

	@Override
    protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
