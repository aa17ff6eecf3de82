/*
 * Builds the tree node for a blocks section, with one child per block that passes the filter. The
 * children are ordered by the line number of their objects. The child array is fixed at
 * construction, so later changes to the section or the filter are not reflected in this node.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;
import unnamed.Predicate;

/**
 * TreeNode implementation for the BlockTable
 */
class BlockNode extends AbstractTreeNode {
    /**
     * One shared comparator instance serves every node, since it holds no state.
     */
    private final static Comparator<BlockEntryNode> ORDER = new BlockOrderComparator();
    private final BlocksSection block;
    private final BlockEntryNode[] children;

    BlockNode(ViewNode parent, BlocksSection block, Predicate<? super DbObject<?>> allow) {
        super(parent);
        this.block = block;
        final Collection<Block> entries = block.getBlocks();
        // The array is sized for all entries and then trimmed to the entries the filter accepts.
        final BlockEntryNode[] accepted = new BlockEntryNode[entries.size()];
        // `index` counts the accepted blocks and is the length the array is trimmed to. With 5
        // blocks and 3 accepted it ends at 3.
        int index = 0;
        for (Block en : entries) {
            if (allow.test((DbObject<?>) en)) {
                // Each child gets the same filter, so the filtering carries on into deeper levels.
                accepted[index++] = new BlockEntryNode(this, en, allow);
            }
        }
        children = Arrays.copyOf(accepted, index);
        // Sorting after trimming keeps null slots out of the comparator, which dereferences both
        // nodes.
        Arrays.sort(children, ORDER);
    }

    public NodeCollector getHeader() {
        return block;
    }

    public DbObject<?> getObjects() {
        // The section itself has no database object, so callers get null here and use `getHeader`
        // instead.
        return null;
    }

    public TreeNode getChildAt(int childIndex) {
        return children[childIndex];
    }

    public int getChildCount() {
        return children.length;
    }

    public int getIndex(TreeNode node) {
        // Matching is by identity, not `equals`, and returns -1 for a node that is not a child.
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return false;
    }

    public Enumeration<BlockEntryNode> children() {
        // Wraps the fixed array in an enumeration for the `TreeNode` contract.
        return CollectionUtil.toEnumeration(CollectionUtil.asIterable(children));
    }

    public String toString() {
        return "BLOCKS";
    }
}
