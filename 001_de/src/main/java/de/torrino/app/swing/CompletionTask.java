package de.torrino.app.swing;

/**
 * Ends the program once the last step of a test or benchmark sequence has run. A failing step
 * ends it before with code 1, through the window's error handling (these runs exit on error).
 */
class CompletionTask implements Runnable {
    final SequentialRunnable sequence;

    CompletionTask(SequentialRunnable sequence) {
        this.sequence = sequence;
    }

    /**
     * Exit code 0 marks the whole sequence as passed. The sequence field is held but never read in
     * run.
     */
    @Override
    public void run() {
        // Runs on its own thread, so the event thread is not blocked by the shutdown.
        System.exit(0);
    }
}
