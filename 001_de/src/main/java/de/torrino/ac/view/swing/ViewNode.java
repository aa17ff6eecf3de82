package de.torrino.ac.view.swing;

import de.torrino.ac.database.NodeCollector;
import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;

import javax.swing.tree.TreeNode;

import unnamed.Clip;

/**
 * Interface for all nodes that can be shown in
 * a tree.
 *
 * Provides access to the receiver objects.
 */
interface ViewNode extends TreeNode
	{
	/**
	 * LabelNode returns null from getHeader and getObjects, so callers must allow a null result
	 * from these getters.
	 */
	public NodeCollector getHeader ();
	public Document getDrawing ();
	public Colour getResources ();
	public Clip getTable ();
	public DbObject<?> getObjects();
	}
