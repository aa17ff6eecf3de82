/*
 * Tree node that exposes its spatial node, owning document and layer-record key to selection
 * handling.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Node;

import javax.swing.tree.TreeNode;

/**
 * A node of the drawable tree.
 */

public interface DrawableTreeNode extends TreeNode
{
  Node getSpatial();

  Document getDrawable();

  LayerRecord getKey();
}
