/*
 * Tree node labelled TABLES. Its children are SymbolTableNodes for the table set's symbol tables
 * that pass the filter, in the order allTableList returns them, and each table node also receives
 * the filter. The children are fixed at construction. The node has no header or object of its own
 * and is never a leaf, even when no table passes.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.TableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.Collections2;
import unnamed.Predicate;

class TablesNode extends AbstractTreeNode {
    private final TableSet tableSet;
    private final List<SymbolTableNode> tableNodes;

    TablesNode(FileNode parent, TableSet tableSet, Predicate<? super DbObject<?>> filter) {
        super(parent);
        this.tableSet = tableSet;
        Collection<SymbolTable<?>> tables = tableSet.allTableList();
        this.tableNodes = new ArrayList<>(tables.size());
        for (SymbolTable<?> table : tables) {
            // A table rejected by the filter is left out together with all of its entries.
            if (filter.test(table)) {
                tableNodes.add(new SymbolTableNode(this, table, filter));
            }
        }
    }

    @Override
    public NodeCollector getHeader() {
        return null;
    }

    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        // The index must lie between 0 and getChildCount()-1, or List.get throws
        // IndexOutOfBoundsException.
        return tableNodes.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return tableNodes.size();
    }

    @Override
    public int getIndex(TreeNode node) {
        // Identity search from the first table node, returning -1 when the node is not a child
        // here.
        int i = 0;
        for (SymbolTableNode tableNode : tableNodes) {
            if (tableNode == node) return i;
            i++;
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
        // Stays false even when the filter left no tables.
        return false;
    }

    @Override
    public Enumeration<SymbolTableNode> children() {
        return Collections2.enumeration(this.tableNodes);
    }

    @Override
    public String toString() {
        return "TABLES";
    }
}
