package unnamed;

/**
 * A "direct executor" that just runs the job on the current thread.
 */
final class DirectExecutor implements TaskScheduler {

  /**
   * Runs the task synchronously on the caller's thread before returning, so there is no queue and
   * nothing can be cancelled later.
   */
  @Override
  public long post(TaskPriority priority, Object mark, Runnable task) {
    task.run();
    return -1L;
  }

  @Override
  public long post(TaskPriority priority, TaskLifecycle hook, Runnable task) {
    // Hooks fire in order scheduled, start, finish; onFinish runs even when the task throws.
    hook.onScheduled();
    hook.onStart();
    try {
      task.run();
    } finally {
      hook.onFinish();
    }
    return 0L;
  }

  @Override
  public int countFor(Object mark) {
    // Nothing is ever queued, so there are no marked tasks to remove.
    return -1;
  }

  @Override
  public boolean cancel(long sequence) {
    return false;
  }
}
