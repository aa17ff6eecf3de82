/*
 * Builds the extras branch from one of two sources. When the snapshot has a source ErrorReport,
 * each of its actions becomes an AttachmentNode. Otherwise each extras map entry becomes a
 * KeyValueNode, in the map's iteration order.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.ReportAction;
import de.torrino.i18n.I18n;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

class ExtraNode extends CompositeNode {
    public ExtraNode(TreeNode parent,
                     ErrorSnapshot report)
    {
        super(parent);

        {
            ErrorReport source = report.getSource();
            if (source != null) {
                for (ReportAction entry : source.getActions()) {
                    childList.add(new AttachmentNode(this, entry));
                }
                // This early return means that extras are never listed when a source report
                // exists, even if the extras map has entries.
                return;
            }
        }

        for (Map.Entry<String, String> entry : report.getExtras().entrySet()) {
            childList.add(new KeyValueNode(this, entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public JComponent detailComponent()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.Extra");
    }
}
