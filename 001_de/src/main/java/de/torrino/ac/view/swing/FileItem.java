package de.torrino.ac.view.swing;

import java.io.File;

import unnamed.DocumentNode;

/**
 * An item for the top-level node (file)
 */
class FileItem extends TreeItem {
  private final String label;

  /**
   * Creates a new item
   *
   * @param node The node associated with this item
   */
  public FileItem(DocumentNode node) {
    super(node);
    // calculate the new label
    final String fileName = node.getDocument().getFileName();
    if (fileName != null) {
      // Takes the later of '/' and the platform separator, so both kinds of path work:
      // "dir/sub/plan.dxf" gives pos 7 and the label "plan.dxf".
      final int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
      label = (pos < 0) ? fileName : fileName.substring(pos + 1);
    } else {
      // Used when the document has no file name; the tooltip is then null.
      label = "<??>";
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return label;
  }

  @Override
  public String getToolTip() {
    return getDocument().getFileName();
  }
}
