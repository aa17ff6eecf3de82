/*
 * Builds the tree node of a symbol table, whose children are object nodes for those table records
 * that pass a filter. The children are picked once in the constructor, so later changes to the
 * table are not shown until a new node is built. The table serves as both header and database
 * object, and its name is the label.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.SymbolTableRecord;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;
import unnamed.Predicate;

/**
 * Node for a symbol table, with one child per table record that passes the filter.
 */
class SymbolTableNode extends AbstractTreeNode {
    private final SymbolTable<?> table;
    private final List<ObjectNode> records;

    SymbolTableNode(ViewNode parent, SymbolTable<?> table, Predicate<? super DbObject<?>> filter) {
        super(parent);
        this.table = table;
        final List<? extends SymbolTableRecord<?>> entries = table.getEntries();
        this.records = new ArrayList<ObjectNode>(entries.size());
        for (SymbolTableRecord<?> entry : entries) {
            // Rejected records get no child, so child indexes count only the passing records: with
            // 5 entries and 2 rejected, getChildCount returns 3.
            if (filter.test(entry)) {
                records.add(new ObjectNode(this, entry));
            }
        }
    }

    @Override
    public NodeCollector getHeader() {
        return table;
    }

    @Override
    public DbObject<?> getObjects() {
        return table;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        // An index outside 0 to getChildCount() - 1 makes List.get throw
        // IndexOutOfBoundsException.
        return records.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return records.size();
    }

    @Override
    public int getIndex(TreeNode node) {
        // Returns -1 for a node that is not one of the children.
        return records.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        // Never a leaf, even when no record passed the filter.
        return false;
    }

    @Override
    public Enumeration<ObjectNode> children() {
        return Collections2.enumeration(records);
    }

    @Override
    public String toString() {
        return table.getTableName();
    }
}
