/*
 * Leaf tree node that wraps one ReportAction, taking its label from the action's description and
 * its detail view from the component the action supplies.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.database.ReportAction;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class AttachmentNode extends LeafNode {
    public AttachmentNode(TreeNode parent, ReportAction entry)
    {
        super(parent);
        this.entry = entry;
    }

    @Override
    public JComponent detailComponent()
    {
        return entry.getComponent();
    }

    @Override
    public String toString()
    {
        return entry.getDescription();
    }

    private final ReportAction entry;
}
