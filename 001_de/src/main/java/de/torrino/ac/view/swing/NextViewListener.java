/*
 * Button listener that moves the drawing view forward through its history by calling redo on the
 * controller.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.DrawingView;

class NextViewListener implements ActionListener {
	final DrawingView controller;
	final ViewPanel panel;

	NextViewListener(ViewPanel panel, DrawingView controller) {
		this.panel = panel;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.redo();
	}
}
