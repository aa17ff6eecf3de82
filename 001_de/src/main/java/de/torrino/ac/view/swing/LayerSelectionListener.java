/*
 * Forwards every tree selection change to the controller, which then recomputes which of its
 * actions are enabled.
 */
package de.torrino.ac.view.swing;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class LayerSelectionListener implements TreeSelectionListener {
	LayerSelectionListener(LayerListController p) {
	owner = p;
}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
	owner.updateActionsEnabled();
}

	final LayerListController owner;
}
