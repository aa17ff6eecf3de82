package de.torrino.ac.view.swing;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

/**
 * CheckedNodeFilter
 * <br> Node predicate which matches items whose locked state is set.
 */
final class CheckedNodeFilter implements Predicate<TreeNode>
  {
    /**
     * Predicate that matches items with a set locked state
     *
     * @param elm TreeNode to test
     * @return The truth value
     */
    @Override
    public boolean test(TreeNode elm)
    {
		// Boolean.TRUE.equals treats a null (unknown) locked state as not matching, without
		// unboxing.
		return Boolean.TRUE.equals(((LayerItem) elm).getFrozen());
    }
}
