/*
 * Mouse tool for the document tree that returns the same prebuilt popup menu for every mouse
 * event.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class TreePopupMenuTool implements MouseTool {
	final JPopupMenu menu;
	final DocumentTreePanel owner;

	TreePopupMenuTool(DocumentTreePanel owner, JPopupMenu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public JPopupMenu createPopupMenu(MouseEvent me) {
		return menu;
	}
}
