package de.torrino.util;

import de.torrino.annotation.NotNull;

import javax.swing.SwingUtilities;

/**
 * Base of tasks running in a background thread, with support for passing results to the AWT
 * event dispatch thread.
 */
public abstract class Worker implements Runnable {

    /**
     * Run code in the event dispatch thread: at once if called there, otherwise later.
     * @param runnable code to run
     */
    public static void invokeInEventDispatchThread(@NotNull Runnable runnable) {
        // On the event dispatch thread the code runs before this returns. From other threads this
        // returns without waiting for it to run.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
