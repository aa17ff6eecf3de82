/*
 * Answers every tree-node query as a node that can never hold children, so only the parent set at
 * construction is kept; each child lookup gives null, -1, zero or an empty enumeration.
 */
package de.torrino.support.bugreport;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Tree node without children. Subclasses supply the detail component and the label.
 */
abstract class LeafNode implements DetailProvider {
    protected LeafNode(TreeNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getChildAt(int childIndex)
    {
        return null;
    }

    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public TreeNode getParent()
    {
        return parent;
    }

    /**
     * -1 is the TreeNode answer for a node that is not a child, and here every node is not a
     * child.
     */
    @Override
    public int getIndex(TreeNode node)
    {
        return -1;
    }

    @Override
    public boolean getAllowsChildren()
    {
        return false;
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public Enumeration<TreeNode> children()
    {
        return Collections.emptyEnumeration();
    }

    protected final TreeNode parent;
}
