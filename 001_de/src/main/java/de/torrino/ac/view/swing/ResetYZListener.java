/*
 * Button listener that asks the drawing view controller to switch to the fixed axis view with code
 * 120.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.DrawingView;

class ResetYZListener implements ActionListener {
	final DrawingView controller;
	final ViewPanel panel;

	ResetYZListener(ViewPanel panel, DrawingView controller) {
		this.panel = panel;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.setAxisView(120);
	}
}
