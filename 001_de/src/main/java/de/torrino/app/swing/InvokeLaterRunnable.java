/*
 * First step of the screenshot chain. When it runs on the event thread, it does no work itself; it
 * queues a DeepCallRunnable, which pushes the copy back behind any events queued in the meantime.
 */
package de.torrino.app.swing;

import javax.swing.SwingUtilities;

class InvokeLaterRunnable implements Runnable {
    final CopyScreenshotAction outer;

    InvokeLaterRunnable(CopyScreenshotAction action) {
        super();
        this.outer = action;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(new DeepCallRunnable(this));
    }
}
