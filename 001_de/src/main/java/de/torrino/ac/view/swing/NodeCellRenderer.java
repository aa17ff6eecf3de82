package de.torrino.ac.view.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * NodeCellRenderer
 * <br>Implementation of a TreeCellRenderer that displays the LayerItem's
 * check box row.
 */
class NodeCellRenderer implements TreeCellRenderer
{
	NodeCellRenderer(LayerListController p) {
		owner = p;
	}

	/**
	 * Returns the component for the CheckBoxRow in the tree node
	 *
	 * @param tree     the tree
	 * @param value    the value - which is the LayerItem node
	 * @param selected whether the item is currently selected
	 * @param expanded whether the item is currently expanded
	 * @param leaf     whether this is a leaf node
	 * @param row      in the tree
	 * @param hasFocus whether we have the focus
	 * @return The tree component for the tree node
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Get the node item
		LayerItem item = (LayerItem) value;
		// Get the check box row of the node
		CheckBoxRow row2 = item.getRow();
		// Set the check box states
        row2.setPrimaryState(item.getVisible());
        // Visible drives the primary box and locked drives the secondary box. Both are set again
        // on every call, so stale states from an earlier paint never remain.
        row2.setSecondaryState(item.getFrozen());
		// Set the general row colours
		row2.updateColors(selected);
		// Set the border
		row2.updateBorder(hasFocus);
		// Get the dimension
		Dimension d = row2.getSize();
		// Check the minimal dimension
		d.width = Math.max(owner.getWidth(), row2.getWidth());
		// Only do something if the component has a width
        if (d.width > 0) {
			// Initialize with the minimal height
            d.height = 16;
			// Iterate over the components
			Component[] c = row2.getComponents();
			// Height is the tallest child's preferred height, but at least 16. Children of 14 and
			// 20 give 20; children of 10 and 12 give 16.
			for (int i = 0, e = c.length; i < e; i++) {
				// Get the preferred size of the current component
				d.height = Math.max(c[i].getPreferredSize().height, d.height);
            }
			// Set the preferred size back
			row2.setPreferredSize(d);
		}
		// The row belongs to the LayerItem, so each node has its own component. Its width is the
		// larger of controller and row width, applied only when positive.
		return row2;
	}

	private final LayerListController owner;
}
