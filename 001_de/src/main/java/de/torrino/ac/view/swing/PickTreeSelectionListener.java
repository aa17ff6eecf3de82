/*
 * Turns a selection change in the pick tree into a preview update and a PickListener notification.
 * The placeholder tree or an empty selection reports null. A node with a database entry fills the
 * preview, and one without an entry clears it.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles selections in the pick tree of {@link PickResultsPanel}
 */
class PickTreeSelectionListener implements TreeSelectionListener {
  final PickResultsPanel owner;

  PickTreeSelectionListener(PickResultsPanel owner) {
    this.owner = owner;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void valueChanged(TreeSelectionEvent e) {
    final TreePath path = e.getNewLeadSelectionPath();
    // A visible root means the tree holds only the no-results placeholder, whose user object is a
    // string and not a TreeItem, so the cast below would fail.
    if ((owner.tree.isRootVisible()) || (path == null)) {
      owner.notifySelected(null);
    } else {
      TreeItem item = (TreeItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
      if (item != null) {
        DbObject<?> entries = item.getEntry();
        if (entries != null) {
          // In debug mode, an entry whose node has a handle is wrapped, so the handle shows up as
          // an extra node in the preview.
          owner.previewPanel.setData(item.getDocument(),
              (NodeCollector) (PickResultsPanel.debugMode && item.getItem().getHandle() != null
                  ? new DrawableWrapper(entries, item.getItem().getHandle())
                  : entries),
              item.getItem().getColour(),
              item.getViewSettings(),
              item.getOptions());
        } else {
          owner.previewPanel.clear();
        }
        // Listeners get the node even when it has no entry.
        owner.notifySelected(item.getItem());
      } else {
        owner.previewPanel.clear();
        owner.notifySelected(null);
      }
    }
  }
}
