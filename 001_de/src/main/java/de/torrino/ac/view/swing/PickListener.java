package de.torrino.ac.view.swing;

import unnamed.TreeNode2;

/**
 * Listener which can be registered to {@link PickResultsPanel} to receive updates
 * if the current selection changes
 */
public interface PickListener {
  /**
   * Invoked by the {@link PickResultsPanel} if a new node was selected.
   *
   * @param item The newly selected item (may be <code>null</code>)
   */
  void onItemSelected(TreeNode2 item);
}
