/*
 * Declares three operations. Two take a Document and a list of DrawableTreeNode and return a Clip
 * or a Colour. The third maps a spatial Node to a DbObject.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.model.standard.spatial.Node;

import java.util.List;

import unnamed.Clip;

public interface TreeBuilder {
  Clip buildTree(Document document, List<DrawableTreeNode> parentList);
  Colour buildDocument(Document document, List<DrawableTreeNode> parentList);
  DbObject<?> toDataObject(Node spatial);

}
