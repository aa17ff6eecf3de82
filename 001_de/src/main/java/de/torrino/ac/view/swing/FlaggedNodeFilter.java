package de.torrino.ac.view.swing;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

/**
 * FlaggedNodeFilter
 * <br> Node predicate which matches items whose visible state is set.
 */
final class FlaggedNodeFilter implements Predicate<TreeNode>
  {
    /**
     * Tests if the current item meets the predicate criterion
     *
     * @param elm element to test
     * @return Test result
     */
    @Override
    public boolean test(TreeNode elm)
    {
		Boolean tmp = ((LayerItem) elm).getVisible();
		// A null visible state does not match; the null check avoids an unboxing
		// NullPointerException.
		return tmp != null && tmp;
    }
}
