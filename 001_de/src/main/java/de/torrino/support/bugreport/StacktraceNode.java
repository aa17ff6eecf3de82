/*
 * Leaf that copies the call-stack list into a String array once, at construction. It shows that
 * array as a list with one entry per line.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

class StacktraceNode extends LeafNode {
    public StacktraceNode(BugReportPanel display, TreeNode parent, List callStack)
    {
        super(parent);
        this.display = display;

        // The array store fails with ArrayStoreException if any element of the raw list is not a
        // String.
        lines = (String[])callStack.toArray(new String[callStack.size()]);
    }

    @Override
    public JComponent detailComponent()
    {
        return new JScrollPane(new JList(lines));
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.Stacktrace");
    }

    final BugReportPanel display;
    private final String[] lines;
}
