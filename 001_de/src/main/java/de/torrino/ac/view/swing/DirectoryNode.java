package de.torrino.ac.view.swing;

import java.io.File;

import unnamed.LayerGroup;

/**
 * A group node that is labelled with the last part of its path.
 */
class DirectoryNode extends CheckableGroupNode
{
	/**
	 * Creates a new instance of {@code DirectoryNode}
	 * @param tc the owning controller.
	 * @param source the layer group that this node represents.
	 */
	public DirectoryNode(final LayerListController tc, final LayerGroup source)
	{
		super(tc, source);
		fileTree = tc;

		final String path = source.getGroupName();
		// Both the platform separator and '/' are accepted; whichever occurs later wins, so
		// "a/b/c" becomes "c".
		int idx = path.lastIndexOf(File.separator);
		final int idx2 = path.lastIndexOf('/');

		if (idx2 > idx)
			idx = idx2;
		// A separator at position 0 keeps the whole path, so "/c" stays "/c"; a trailing separator
		// gives an empty label.
		if (idx > 0)
			setUserObject(path.substring(idx + 1));
		else
			setUserObject(path);
	}

	@Override
	public CheckableGroupNode copyNode()
	{
		return copyFileNode();
	}

	public DirectoryNode copyFileNode()
	{
		// The clone keeps the runtime type, so this cast holds.
		return (DirectoryNode)super.copyNode();
	}

	@Override
	public Object clone()
	{
		return copyFileNode();
	}

	final LayerListController fileTree;
}
