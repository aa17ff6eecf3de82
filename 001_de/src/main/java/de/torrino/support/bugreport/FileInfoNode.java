/*
 * Leaf that shows the snapshot's file format and file version as two label and value pairs.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class FileInfoNode extends LeafNode {
    public FileInfoNode(BugReportPanel display, TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.display = display;
        this.report = report;
    }

    @Override
    public JComponent detailComponent()
    {
        // String.valueOf turns the format, whatever its type, into text before it is handed over
        // with the labels.
        String format = String.valueOf(report.getFileFormat());
        String version = report.getFileVersion();
        return BugReportPanel.createScrollPane(I18n.getString("BugReportDisplay.Format"), format, I18n.getString("BugReportDisplay.Version"), version);
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.File");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
