package de.torrino.ac.view.swing;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;

/**
 * Base of the nodes without children, such as single objects, classes or sections.
 */
abstract class LeafItem extends AbstractTreeNode {

    protected LeafItem(ViewNode parent) {
        super(parent);
    }

    /** A leaf has no children, so there is no child at any index. */
    @Override
    public TreeNode getChildAt(int childIndex) {
        throw new ArrayIndexOutOfBoundsException(childIndex);
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getIndex(TreeNode node) {
        // No node is a child of a leaf, so every lookup answers -1.
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public Enumeration<? extends TreeNode> children() {
        // Returns an empty enumeration rather than null, so callers can iterate without a check.
        return CollectionUtil.emptyEnumeration();
    }
}
