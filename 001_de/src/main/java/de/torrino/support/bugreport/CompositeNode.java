/*
 * Base for tree nodes that have children. It answers every TreeNode child query from one linked
 * list that subclass constructors fill, and keeps the parent given at construction.
 */
package de.torrino.support.bugreport;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;

abstract class CompositeNode implements DetailProvider {
    protected CompositeNode(TreeNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getChildAt(int childIndex)
    {
        return childList.get(childIndex);
    }

    @Override
    public int getChildCount()
    {
        return childList.size();
    }

    @Override
    public TreeNode getParent()
    {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node)
    {
        // List.indexOf compares with equals and gives -1 when the node is not a child, which is
        // the TreeNode convention.
        return childList.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren()
    {
        return true;
    }

    @Override
    public boolean isLeaf()
    {
        // This stays false even when childList is empty, for example an extras node with no
        // entries, so such a node still shows as a branch.
        return false;
    }

    @Override
    public Enumeration<TreeNode> children()
    {
        return Collections2.enumeration(childList);
    }

    protected final TreeNode parent;
    protected final List<TreeNode> childList = new LinkedList<TreeNode>();
}
