package de.torrino.gimmicks.swing;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import unnamed.Predicate;

public class TreeTraversal
{
  /**
   * Finds the first node in depth-first order after <code>start</code>
   * (or starting with the root if <code>start</code> is <code>null</code>)
   * which fulfills the condition.
   */
  public static TreeNode findNode(final TreeModel tree, final TreeNode start, final Predicate<TreeNode> condition)
  {
    // The search starts after start, so start itself is never tested. With null, the root is
    // tested first.
    TreeNode next = start == null ? (TreeNode) tree.getRoot() : nextNode(start);
    while (next != null)
    {
      if (condition.test(next)) return next;
      next = nextNode(next);
    }
    return null;
  }

  /**
   * Returns the node following the given one in depth-first order, or <code>null</code>.
   */
  public static TreeNode nextNode(final TreeNode node)
  {
    return findNextNode(node, true);
  }

  /**
   * first allows descending into the node's children. When climbing to a parent, its children were
   * already visited, so only siblings count.
   */
  private static TreeNode findNextNode(final TreeNode node, final boolean first)
  {
    if (first)
    {
      if (node.getAllowsChildren() && node.getChildCount() > 0) return node.getChildAt(0);
    }
    final TreeNode parent = node.getParent();
    if (parent == null) return null;
    final int ccount = parent.getChildCount();
    final int pos = parent.getIndex(node);
    // Next sibling if there is one, otherwise climb. Returns null after the last node under the
    // root.
    if (pos < ccount - 1) return parent.getChildAt(pos + 1);
    return findNextNode(parent, false);
  }

}
