package de.torrino.ac.fonts;

import unnamed.TaskLifecycle;

/**
 * A runnable wrapper that behaves like the original runnable,
 * but performs guard operations.
 */
class GuardedRunnable implements Runnable {
    final TaskLifecycle guard;
    final Runnable task;
    final ThreadedExecutor owner;

    GuardedRunnable(final ThreadedExecutor owner, final TaskLifecycle guard, final Runnable task) {
        this.owner = owner;
        this.guard = guard;
        this.task = task;
    }

    @Override
    public void run() {
        // onFinish runs even when the task throws, so every onStart is paired with exactly one
        // onFinish.
        guard.onStart();
        try {
            task.run();
        } finally {
            // The exception from the task still propagates after the guard is notified.
            guard.onFinish();
        }
    }
}
