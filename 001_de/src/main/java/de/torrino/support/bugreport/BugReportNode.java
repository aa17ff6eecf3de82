/*
 * Root of the bug-report tree, with no parent node. Its children are built once, in the
 * constructor, from the snapshot in a fixed order: the exception chain, environment, file
 * information, raw data and extras. Selecting the root shows the whole report as text under an
 * introductory label.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class BugReportNode extends CompositeNode {
    public BugReportNode(BugReportPanel display, ErrorSnapshot report)
    {
        super(null);
        this.display = display;
        this.report = report;

        // Children are added in this order, and the tree shows them in the same order through
        // getChildAt.
        childList.add(new ExceptionNode(display, this, report.getThrowableInfo()));
        childList.add(new EnvironmentNode(display, this, report));
        childList.add(new FileInfoNode(display, this, report));
        childList.add(new DataNode(this, report));
        childList.add(new ExtraNode(this, report));
    }

    @Override
    public JComponent detailComponent()
    {
        final JPanel jp = new JPanel(new BorderLayout(4, 4));
        // The report's full text goes in a scroll pane so that long reports stay readable.
        jp.add(new JScrollPane(new ReportTextArea(report.toText(3))), BorderLayout.CENTER);
        jp.add(new JLabel(I18n.getString("BugReportDisplay.BugReportIntro")),
               BorderLayout.NORTH);
        return jp;
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.BugReport");
    }

    final BugReportPanel display;
    private final ErrorSnapshot report;
}
