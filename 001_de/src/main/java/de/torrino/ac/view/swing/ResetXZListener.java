/*
 * Button listener that asks the drawing view controller to switch to the fixed axis view with code
 * 121.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.DrawingView;

class ResetXZListener implements ActionListener {
	final DrawingView controller;
	final ViewPanel panel;

	ResetXZListener(ViewPanel panel, DrawingView controller) {
		this.panel = panel;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.setAxisView(121);
	}
}
