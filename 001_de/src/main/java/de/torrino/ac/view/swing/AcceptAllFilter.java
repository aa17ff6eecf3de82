/*
 * Tree-node predicate that accepts every node; LayerListController exposes it as ALL_NODES.
 */
package de.torrino.ac.view.swing;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

final class AcceptAllFilter implements Predicate<TreeNode>
    {
    @Override
    public boolean test(final TreeNode node)
        {
        return true;
        }

    }
