/*
 * Immutable record of a tool bar component with its size and position index, plus a flag telling
 * whether the component is a tool bar separator.
 */
package de.torrino.ac.view.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JToolBar;

class ToolBarItem {
	final Component component;
	final Dimension size;
	final int index;
	final boolean separator;

	private ToolBarItem(Component component, Dimension size, int index) {
		this.component = component;
		this.size = size;
		this.index = index;
		this.separator = component instanceof JToolBar.Separator;
	}

	/**
	 * Copies a parent item with only the index changed.
	 */
	ToolBarItem(ToolBarItem parent, int newIndex) {
		this.component = parent.component;
		this.size = parent.size;
		this.index = newIndex;
		this.separator = parent.separator;
	}
}
