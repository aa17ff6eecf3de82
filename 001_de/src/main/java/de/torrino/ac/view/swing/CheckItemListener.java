package de.torrino.ac.view.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards changes of the primary check box to the node's visibility.
 */
class CheckItemListener implements ItemListener
{
	CheckItemListener(final CheckBoxRow r, final LayerItem src)
	{
		renderer = r;
		node = src;
	}

	final CheckBoxRow renderer;
	final LayerItem node;

	@Override
	public void itemStateChanged(final ItemEvent e)
	{
		// The indeterminate state is only a display of mixed children and must not push a value
		// down to them.
		if (renderer.primaryBox.isIndeterminate())
		{
			return;
		}

		node.setVisible(renderer.primaryBox.isSelected());
	}
}
