/*
 * Groups the operating-system node and the Java node, in that order, under one branch. It has no
 * detail view of its own.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class EnvironmentNode extends CompositeNode {
    public EnvironmentNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;

        childList.add(new OperatingSystemNode(display, this, report));
        childList.add(new JavaNode(display, this, report));
    }

    @Override
    public JComponent detailComponent()
    {
        // Returning null makes TreeSelectionHandler clear the detail panel and leave it empty.
        return null;
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.Environment");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
