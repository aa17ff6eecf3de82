package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;

import unnamed.Clip;
import unnamed.LayoutFlag;
import unnamed.TreeNode2;

/**
 * The parent class for one item in the pick-tree
 */
abstract class TreeItem {
  /**
   * Every accessor delegates to this node, which is fixed at construction.
   */
  private final TreeNode2 item;

  /**
   * Creates a new item
   *
   * @param item The node associated with this item
   */
  protected TreeItem(TreeNode2 item) {
    this.item = item;
  }

  /**
   * Returns the drawing to which this item belongs
   *
   * @return The drawing
   */
  public Document getDocument() {
    return item.getDocument();
  }

  /**
   * Returns the entry object to which the item belongs
   *
   * @return The database entry, or <code>null</code> if there is none
   */
  public DbObject<?> getEntry() {
    // A missing handle and a handle without an entity both give null; the selection listener then
    // clears the preview.
    LayoutFlag m = item.getHandle();
    return (m != null) ? m.getEntity() : null;
  }

  /**
   * Returns the tree item associated with this type
   *
   * @return The tree item
   */
  public TreeNode2 getItem() {
    return item;
  }

  /**
   * Returns the view to which this item belongs
   *
   * @return The view
   */
  public Clip getViewSettings() {
    // The geometry and the reference are passed to the preview as view settings and options.
    return item.getGeometry();
  }

  /**
   * Returns the options to which this item belongs
   *
   * @return The options
   */
  public LayerRecord getOptions() {
    return item.getReference();
  }

  /**
   * Returns the tool tip to be displayed for this item.
   */
  public abstract String getToolTip();
}
