/*
 * Branch for the Java environment, with the runtime and virtual machine leaves as its children.
 * Its own detail view shows only the Java version.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class JavaNode extends CompositeNode {
    public JavaNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;

        childList.add(new JavaRuntimeNode(display, this, report));
        childList.add(new JavaVirtualMachineNode(display, this, report));
    }

    @Override
    public JComponent detailComponent()
    {
        return BugReportPanel.createScrollPane(I18n.getString("BugReportDisplay.Version"), report.getJavaVersion());
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.Java");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
