/*
 * Runs an array of tasks one at a time: each run executes one task, then queues the next index
 * with invokeLater.
 */
package de.torrino.app.swing;

import javax.swing.SwingUtilities;

class SequentialRunnable implements Runnable {

    private final Runnable[] sequence;
    private final int index;

    SequentialRunnable(Runnable[] sequence, int index) {
        this.sequence = sequence;
        this.index = index;
    }

    @Override
    public void run() {
        // If the task throws, the chain stops here, because the next step is never queued.
        sequence[index].run();
        if (index < sequence.length - 1) {
            SwingUtilities.invokeLater(new SequentialRunnable(sequence, index + 1));
        } else {
            // After the last task, a CompletionTask is started on a new thread.
            Thread t = new Thread(new CompletionTask(this));
            t.start();
        }
    }
}
