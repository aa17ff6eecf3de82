/*
 * Keeps a flat, ordered list of leaf nodes for a Swing tree. addChild fills the list and
 * clearChildren empties it. The node reports itself as a parentless non-leaf with no drawable, key
 * or spatial of its own.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Node;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;

/**
 * This class is a pure decendant of the root node holding the {@link DrawableLeafNode nodes} representing the
 * drawables.
 */
class ChildListNode implements DrawableTreeNode {
    private final List<DrawableLeafNode> children = new LinkedList<DrawableLeafNode>();

    @Override
    public TreeNode getChildAt(final int index) {
        // An index outside 0 to getChildCount() minus 1 makes the list throw
        // IndexOutOfBoundsException.
        return children.get(index);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public TreeNode getParent() {
        return null; // we're the child root, so we've got no parent
    }

    @Override
    public int getIndex(final TreeNode objectTreeNode) {
        return children.indexOf(objectTreeNode);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * The enumeration wraps an iterator over the live list, not a snapshot.
     */
    @Override
    public Enumeration<DrawableLeafNode> children() {
        return CollectionUtil.enumeration(children.iterator());
    }

    @Override
    public Document getDrawable() {
        return null;
    }

    @Override
    public LayerRecord getKey() {
        return null;
    }

    @Override
    public Node getSpatial() {
        return null;
    }


    /**
     * Leaves created earlier keep this node as their parent after the list is cleared.
     */
    public void clearChildren() {
        children.clear();
    }

    /**
     * Each leaf is appended with this node as its parent. Call order is therefore the index order
     * that getChildAt and getIndex report.
     */
    public void addChild(Document document, Node node) {
        children.add(new DrawableLeafNode(this, document, node));
    }


    /**
     * The empty label gives this node no visible text when it is rendered.
     */
    @Override
    public String toString() {
        return "";
    }
}
