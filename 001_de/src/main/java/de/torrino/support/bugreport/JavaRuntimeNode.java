/*
 * Leaf that shows the runtime name and version. The arguments to createScrollPane alternate
 * between a localized label and its value.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class JavaRuntimeNode extends LeafNode {
    public JavaRuntimeNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;
    }

    @Override
    public JComponent detailComponent()
    {
        final String name = report.getRuntimeName();
        final String version = report.getRuntimeVersion();
        return BugReportPanel.createScrollPane(I18n.getString("BugReportDisplay.Name"), name, I18n.getString("BugReportDisplay.Version"), version);
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.JavaRunTime");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
