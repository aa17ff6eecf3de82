/*
 * Tree node for the OBJECTS section. Its children are ObjectNodes for the section's objects that
 * pass the filter, sorted by DbObject.OBJECT_COMPARATOR and fixed at construction. The section
 * itself serves as the property collector. The node is never a leaf, even when it has no children.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ObjectsSection;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;
import unnamed.Predicate;

class ObjectsNode extends AbstractTreeNode {
    private final ObjectsSection objects;
    private final ObjectNode[] children;

    ObjectsNode(ViewNode parent, ObjectsSection objectsSection, Predicate<? super DbObject<?>> filter) {
        super(parent);
        this.objects = objectsSection;
        List<? extends DbObject<?>> objectList = objectsSection.getObjectsSorted(DbObject.OBJECT_COMPARATOR);
        // Sized for every object. Slots for objects removed by the filter stay null until the
        // array is trimmed below.
        ObjectNode[] nodes = new ObjectNode[objectList.size()];
        int j = 0;
        for (DbObject<?> object : objectList) {
            if (filter.test(object)) {
                // j counts the accepted objects, so their nodes fill the array from the front in
                // sorted order.
                nodes[j++] = new ObjectNode(this, object);
            }
        }
        // drop the unused slots of filtered out objects
        this.children = j < nodes.length ? Arrays.copyOf(nodes, j) : nodes;
    }

    @Override
    public NodeCollector getHeader() {
        return objects;
    }

    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return children[childIndex];
    }

    @Override
    public int getChildCount() {
        return children.length;
    }

    @Override
    public int getIndex(TreeNode node) {
        // Identity search from the last child down, returning -1 when the node is not a child;
        // with children a and b, asking for b returns 1.
        for (int i = children.length-1; i >= 0; i--) {
            if (children[i] == node) return i;
        }
        return -1;
    }

    /** Returns true. */
    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    /** Returns true if the receiver is a leaf. */
    @Override
    public boolean isLeaf() {
        // Children stay allowed and the node is not a leaf even when the filter removed every
        // object.
        return false;
    }

    /**
     * Returns the children of the receiver as an Enumeration.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<ObjectNode> children() {
        return Collections2.enumeration(Collections2.toList(children));
    }

    @Override
    public String toString() {
        return "OBJECTS";
    }
}
