/*
 * Leaf that shows the virtual machine's name, version and info string as three label and value
 * pairs. The arguments to createScrollPane alternate between a localized label and its value.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class JavaVirtualMachineNode extends LeafNode {
    public JavaVirtualMachineNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;
    }

    @Override
    public JComponent detailComponent()
    {
        return BugReportPanel.createScrollPane(I18n.getString("BugReportDisplay.Name"), report.getVmName(),
                                               I18n.getString("BugReportDisplay.Version"), report.getVmVersion(),
                                               I18n.getString("BugReportDisplay.Info"), report.getVmInfo());
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.JavaVirtualMachine");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
