package de.torrino.support.bugreport;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * Tree node which provides a component displaying its details.
 */
interface DetailProvider extends TreeNode {
    /**
     * A null result means no detail, and the detail panel stays empty.
     */
    JComponent detailComponent();
}
