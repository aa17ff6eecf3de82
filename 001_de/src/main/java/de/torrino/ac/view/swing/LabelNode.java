/*
 * Holds a text label and an ordered list of child view nodes for a Swing tree, acting as a
 * grouping node that carries no database data of its own. Children are appended through addChild
 * and then read back through the TreeNode methods.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.NodeCollector;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;

/**
 * A labelnode is a interior node that functions only as a label
 * and contains sub nodes.
 */
class LabelNode extends AbstractTreeNode
	{
	private final String label;
	/**
	 * Insertion order is the order the tree shows, and duplicates are kept. getChildAt walks this
	 * linked list to reach an index.
	 */
	private final List<ViewNode> childNodes = new LinkedList<ViewNode> ();

	LabelNode (final ViewNode parent, final String label)
		{
		super(parent);
		this.label = label;
		}

	final void addChild (ViewNode node) { childNodes.add (node); }

	// ---------------------------------------
	// Implementation of ViewNode
	// ---------------------------------------
	@Override
	public NodeCollector getHeader () { return null; }
	@Override
	public DbObject<?> getObjects () { return null; }
	@Override
	public LayerRecord getLineType () { return null; }

	// ---------------------------------------
	// Implementation of TreeNode
	// ---------------------------------------
	@Override
	public TreeNode getChildAt (final int index) { return childNodes.get (index); }
	@Override
	public int getChildCount () { return childNodes.size (); }
	@Override
	public int getIndex (final TreeNode node) { return childNodes.indexOf (node); }
	@Override
	public boolean getAllowsChildren () { return true; }
	/**
	 * Reports non-leaf even with zero children, so the tree draws it as expandable.
	 */
	@Override
	public boolean isLeaf () { return false; }
	@Override
	public Enumeration<ViewNode> children () { return Collections2.enumeration(childNodes); }

	@Override
	public String toString () { return label; }
	}
