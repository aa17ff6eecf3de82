package de.torrino.ac.view.swing;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * ExpansionStateListener
 * <br> Listener to the tree expansion state.
 */
 class ExpansionStateListener implements TreeExpansionListener
  {
	ExpansionStateListener(LayerListController p) {
		owner = p;
	}

    /**
     * Called when the tree was expanded
     *
     * @param e The according tree expansion event
     */
    @Override
    public void treeExpanded(TreeExpansionEvent e)
    {
        // Get the last component of the expanded path
        TreePath tp = e.getPath();
        // The expanded node must be a LayerItem; expanding selects it.
        LayerItem item = (LayerItem) tp.getLastPathComponent();
        // Select it
		item.setSelected(true);
    }

    /**
     * Called when the tree was collapsed
     *
     * @param e The according tree expansion event
     */
    @Override
    public void treeCollapsed(TreeExpansionEvent e)
    {
        // Get the last component of the collapsed path
        TreePath tp = e.getPath();
        // Collapsing deselects the node, mirroring treeExpanded.
        LayerItem item = (LayerItem) tp.getLastPathComponent();
		// De-Select it
		item.setSelected(false);
    }

	final LayerListController owner;
}
