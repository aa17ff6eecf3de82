/*
 * Builds the parentless top node of a Swing tree from a set of drawings, with one FileNode child
 * per non-null drawing.
 */
package de.torrino.ac.view.swing;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;
import unnamed.Predicate;
import de.torrino.autocad.Document;

/**
 * A rootnode contains drawings.
 */
class RootNode implements TreeNode
	{
	final List<FileNode> children;
	final DocumentTreePanel context;

	RootNode (DocumentTreePanel context, Predicate p, Document... dwgs)
		{
		this.context = context;
		children = new ArrayList<FileNode>();

		// Null drawings are skipped, so three drawings with one null give two children. Each kept
		// drawing gets this node as parent and the shared predicate.
		for (Document dwg : dwgs)
			if (dwg != null)
				children.add(new FileNode(context, this, dwg, p));
		}

	// ----------------------
	// Implementation of TreeNode
	// ----------------------

	@Override
	public TreeNode getChildAt (int childIndex)
		{
		return children.get(childIndex);
		}

	@Override
	public int getChildCount ()
		{
		return children.size();
		}

	@Override
	public TreeNode getParent ()
		{
		return null;
		}

	@Override
	public int getIndex (TreeNode node)
		{
		// The cast makes any argument other than a FileNode or null throw ClassCastException.
		return children.indexOf((FileNode) node);
		}

	@Override
	public boolean getAllowsChildren ()
		{
		return true;
		}

	@Override
	public boolean isLeaf ()
		{
		return false;
		}

	@Override
	public Enumeration<FileNode> children ()
		{
		return Collections2.enumeration(children);
		}
	}
