package de.torrino.ac.view.swing;

import unnamed.TreeNode2;

/**
 * An (intermediate) item which contains anything but a file
 */
class GroupItem extends TreeItem {
  public GroupItem(TreeNode2 item) {
    super(item);
  }

  @Override
  public String toString() {
    // GroupItems are only built for children with a non-null entity, so getEntry() is set here.
    return getEntry().toString();
  }

  @Override
  public String getToolTip() {
    return null;
  }
}
