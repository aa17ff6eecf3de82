/*
 * Builds the tree node for one class table. It holds one leaf child per table entry, sorted by
 * record name. The list is filled once in the constructor, so it keeps a snapshot of the table as
 * it was then.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.DxfClass;
import de.torrino.ac.database.DxfClassTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;

/**
 * TreeNode implementation for a style group; children are ItemNode objects.
 */
class GroupNode extends AbstractTreeNode {
    private final DxfClassTable group;
    private final List<ItemNode> items;

    GroupNode(ViewNode parent, DxfClassTable list) {
        super(parent);
        // The list is created before the loop, which fills it. The order of its items is the child
        // index order that the tree model reports.
        this.items = new ArrayList<ItemNode>();
        this.group = list;
        // Copying into a separate list lets it be sorted without reordering the table itself.
        final List<DxfClass> entries = CollectionUtil.toList(list);
        // The sort uses case-sensitive `compareTo`, so uppercase record names come before
        // lowercase ones.
        Collections.sort(entries, new ItemNameComparator(this));
        for (DxfClass entry : entries) {
            items.add(new ItemNode(this, entry));
        }
    }

    public NodeCollector getHeader() {
        return group;
    }

    public DbObject<?> getObjects() {
        // A group carries no single database object, so this returns null and the table is exposed
        // through `getHeader`.
        return null;
    }

    public TreeNode getChildAt(int childIndex) {
        return items.get(childIndex);
    }

    public int getChildCount() {
        return items.size();
    }

    public int getIndex(TreeNode node) {
        // `indexOf` compares with `equals` and yields -1 for a node that is not a child.
        return items.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return false;
    }

    public Enumeration<ItemNode> children() {
        return CollectionUtil.toEnumeration(items);
    }

    public String toString() {
        // The label comes from the table's own name, read on each call.
        return group.getName();
    }
}
