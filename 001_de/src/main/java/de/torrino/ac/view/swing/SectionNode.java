/*
 * Builds the tree node for one section of entity groups. It holds a child container for each
 * entity the filter accepts. The children keep the group's iteration order, because no sort is
 * applied. They are fixed at construction, with the header key and label supplied by the caller.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.EntityGroup;
import de.torrino.ac.database.NodeCollector;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;
import unnamed.Predicate;

class SectionNode extends AbstractTreeNode {
    private final NodeCollector key;
    private final String label;
    private final ContainerNode[] children;

    SectionNode(ViewNode parent,
                EntityGroup<?> groups,
                NodeCollector key,
                String label,
                Predicate<? super DbObject<?>> allow) {
        super(parent);
        this.key = key;
        // The label is stored as given and returned by `toString`.
        this.label = label;
        // The array is sized from the group count, then trimmed to the accepted entities.
        ContainerNode[] built = new ContainerNode[groups.size()];
        int index = 0;
        // Iteration goes over the read-only view of the items. The array was sized from `size()`,
        // which must not be smaller than the number of items iterated.
        for (AcadEntity<?> tn : groups.getReadOnlyItems()) {
            if (allow.test(tn)) {
                // The same filter is passed on to each container for its own children.
                built[index++] = new ContainerNode(this, tn, allow);
            }
        }
        // Trimming removes the unused slots. With 8 entities and 5 accepted, 5 children remain.
        children = Arrays.copyOf(built, index);
    }

    @Override
    public NodeCollector getHeader() {
        // The key is the caller's collector, not the entity group.
        return key;
    }

    @Override
    public DbObject<?> getObjects() {
        // A section has no single database object, so this is null.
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
        // The search is by reference identity, from the end, and returns -1 when the node is
        // absent.
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Enumeration<ContainerNode> children() {
        // The enumeration covers the trimmed children in array order.
        return CollectionUtil.toEnumeration(CollectionUtil.asIterable(children));
    }

    @Override
    public String toString() {
        return label;
    }
}
