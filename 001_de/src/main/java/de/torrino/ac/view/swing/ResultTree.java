/*
 * JTree with per-row tooltips: it registers with the shared ToolTipManager, and getToolTipText
 * returns the tooltip of the TreeItem nearest the mouse.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// special tree for tooltips
class ResultTree extends JTree {
  final PickResultsPanel owner;

  ResultTree(PickResultsPanel owner) {
    this.owner = owner;
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTipText(MouseEvent event) {
    // A visible root means only the placeholder string is shown, so there is no TreeItem to cast.
    if (!isRootVisible()) {
      TreePath path = getClosestPathForLocation(event.getX(), event.getY());
      if (path != null) {
        TreeItem item = (TreeItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return ((item != null)) ? item.getToolTip() : null;
      }
    }
    return null;
  }
}
