package de.torrino.ac.view.swing;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

/**
 * UncheckedNodeFilter
 * <br> Node predicate which matches items whose locked state is known
 * and not set.
 */
final class UncheckedNodeFilter implements Predicate<TreeNode>
  {
    /**
     * Predicate that matches items with a known, unset locked state.
     *
     * @param elm TreeNode to match
     * @return The truth value
     */
    @Override
    public boolean test(TreeNode elm)
    {
		Boolean tmp = ((LayerItem) elm).getFrozen();
		// Null means unknown and does not match, so this is not the plain negation of
		// CheckedNodeFilter.
		return tmp != null && !tmp;
    }
}
