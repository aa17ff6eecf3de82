/*
 * Node for one throwable in a chain. A cause, if present, becomes a nested ExceptionNode ahead of
 * the stack-trace leaf, so A caused by B caused by C nests as A > B > C, with each level's trace
 * after its cause. The detail view shows the localized message.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

class ExceptionNode extends CompositeNode {
    public ExceptionNode(BugReportPanel display, TreeNode parent, ThrowableInfo exception)
    {
        super(parent);
        this.display = display;
        this.exception = exception;

        if (exception.getCauseInfo() != null) {
            // The recursion ends at the first throwable whose cause info is null.
            childList.add(new ExceptionNode(display, this, exception.getCauseInfo()));
        }
        childList.add(new StacktraceNode(display, this, exception.getStackTrace()));
    }

    @Override
    public JComponent detailComponent()
    {
        final String msg = exception.getLocalizedMessage();
        // When there is no message there is no detail component, so the panel stays empty.
        return msg == null ? null : new JScrollPane(new ReportTextArea(msg));
    }

    @Override
    public String toString()
    {
        return I18n.format("BugReportDisplay.Exception1", exception.getType());
    }

    final BugReportPanel display;
    private final ThrowableInfo exception;
}
