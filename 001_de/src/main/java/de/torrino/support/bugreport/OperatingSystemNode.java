/*
 * Leaf that shows the operating system's name, architecture and version as three label and value
 * pairs. All three values are read from the snapshot each time the detail view is built.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class OperatingSystemNode extends LeafNode {
    public OperatingSystemNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;
    }

    @Override
    public JComponent detailComponent()
    {
        final String name = report.getOsName();
        final String arch = report.getOsArch();
        final String version = report.getOsVersion();
        return BugReportPanel.createScrollPane(I18n.getString("BugReportDisplay.Name"), name,
                                               I18n.getString("BugReportDisplay.Architecture"), arch,
                                               I18n.getString("BugReportDisplay.Version"), version);
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.OperationSystem");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
