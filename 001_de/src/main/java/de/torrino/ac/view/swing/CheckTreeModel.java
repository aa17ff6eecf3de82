package de.torrino.ac.view.swing;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import unnamed.LayerRegistry;

/**
 * The tree model of the layer list: the layers of a registry, grouped as the registry groups
 * them.
 */
class CheckTreeModel extends DefaultTreeModel {

  /**
   * @param owner the layer list showing the model
   * @param list  the layers to show
   */
  CheckTreeModel(LayerListController owner, LayerRegistry list) {
    // The root is built by the owner from the registry.
    super(owner.createRootNode(list));
  }

  /**
   * The root itself is hidden, so its children need handles only if some of them are groups.
   *
   * @return whether a child of the root has children of its own
   */
  boolean hasRootHandles() {
    final TreeNode root = (TreeNode) getRoot();
    // Stops at the first child that has children; a root without children gives false.
    for (int i = root.getChildCount() - 1; i >= 0; i--) {
      if (root.getChildAt(i).getChildCount() > 0) {
        return true;
      }
    }
    return false;
  }
}
