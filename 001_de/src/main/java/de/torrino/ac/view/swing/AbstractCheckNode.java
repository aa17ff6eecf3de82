package de.torrino.ac.view.swing;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base class for the check box nodes of the layer tree.
 *
 * @see LayerListController
 */
abstract class AbstractCheckNode extends DefaultMutableTreeNode implements LayerItem
{
	public AbstractCheckNode(final LayerListController tc, final Object text)
	{
		super(text);
		treeOwner = tc;
	}

	final LayerListController treeOwner;

	private CheckBoxRow renderer;

	/**
	 * Returns the component used to render this node, creating it on first use.
	 *
	 * @return The component that will be used to render the item.
	 */
	@Override
	public CheckBoxRow getRow()
	{
		// Created on the first call and reused afterwards, so the row's label text and icon stay
		// as they were at creation.
		if (renderer == null)
		{
			renderer = new CheckBoxRow(this);
		}
		return renderer;
	}
}
