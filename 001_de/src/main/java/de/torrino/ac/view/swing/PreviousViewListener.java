/*
 * Button listener that moves the drawing view back through its history by calling undo on the
 * controller.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.DrawingView;

class PreviousViewListener implements ActionListener {
	final DrawingView controller;
	final ViewPanel panel;

	PreviousViewListener(ViewPanel panel, DrawingView controller) {
		this.panel = panel;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.undo();
	}
}
