/*
 * Copies a screenshot through a chain of two queued steps. actionPerformed queues an
 * InvokeLaterRunnable, which in turn queues a DeepCallRunnable, and that calls
 * owner.copyScreenshot. As a result, the copy runs only after the events already queued, plus any
 * added during the first step.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

class CopyScreenshotAction extends I18nAction {
    final MainWindow owner;

    CopyScreenshotAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent l) {
        // The action itself does no work here; it only starts the queued chain.
        SwingUtilities.invokeLater(new InvokeLaterRunnable(this));
    }

    public I18nAction copy() throws CloneNotSupportedException {
        return (I18nAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
