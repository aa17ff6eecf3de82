package de.torrino.ac.view.swing;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

/**
 * UnflaggedNodeFilter
 * <br> Node predicate which matches items whose visible state is known
 * and not set.
 */
final class UnflaggedNodeFilter implements Predicate<TreeNode>
  {
      @Override
      public boolean test(TreeNode elm)
    {
		Boolean tmp = ((LayerItem) elm).getVisible();
		// Only a known false matches; null matches neither this filter nor FlaggedNodeFilter.
		return tmp != null && !tmp;
    }
}
