/*
 * The last step of the screenshot chain: it reaches the owner through InvokeLaterRunnable and its
 * CopyScreenshotAction, then calls copyScreenshot.
 */
package de.torrino.app.swing;

class DeepCallRunnable implements Runnable {
    final InvokeLaterRunnable outer;

    DeepCallRunnable(InvokeLaterRunnable invokeLaterRunnable) {
        this.outer = invokeLaterRunnable;
    }

    @Override
    public void run() {
        outer.outer.owner.copyScreenshot();
    }
}
