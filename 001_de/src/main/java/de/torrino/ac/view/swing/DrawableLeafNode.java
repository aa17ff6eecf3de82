package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Node;

/**
 * A tree node that belongs to a drawable.
 */

class DrawableLeafNode extends SpatialTreeNode
{
  private final Document drawable;

  /**
   * Creates a new instance of DrawableLeafNode
   * @param parent   the parent node
   * @param drawable the drawable of this node
   * @param node     the spatial node
   */
  DrawableLeafNode(final DrawableTreeNode parent, final Document drawable, final Node node)
  {
    super(parent, node);

    // Must not be null when getKey is called, because getKey reads its default layer.
    this.drawable = drawable;
  }

  /**
   * Returns the drawable of this node.
   *
   * @return the drawable
   */
  @Override
  public Document getDrawable()
  {
    return drawable;
  }

  @Override
  public LayerRecord getKey()
  {
    // Computed anew on every call from this node's properties, with the drawable's default layer
    // as second argument.
    return LayerRecord.pick(getProperties(), drawable.getDefaultLayer());
  }
}
