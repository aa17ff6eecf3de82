package de.torrino.util.concurrent;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Executes tasks ordered by priority. Waiting tasks can be removed by their mark or their id.
 */
public interface PriorityExecutor {
  /**
   * Runs every task at once in the calling thread. Tasks are never waiting, so none can be removed.
   */
  PriorityExecutor DIRECT_EXECUTOR = new PriorityExecutor() {
    @Override
    public long execute(@NotNull Priority priority, @Nullable Object mark, @NotNull Runnable task) {
      // The task runs in the caller's thread before this returns, and its exceptions reach the
      // caller. There is no id, hence -1.
      task.run();
      return -1L;
    }

    @Override
    public long executeWithLifeCycle(@NotNull Priority priority, @NotNull TaskLifeCycleListener lifeCycleListener, @NotNull Runnable task) {
      // The listener gets all three calls in this order, all in the caller's thread. taskFinished
      // also runs when the task throws.
      lifeCycleListener.taskEnqueued();
      lifeCycleListener.taskStarting();
      try {
        task.run();
      } finally {
        lifeCycleListener.taskFinished();
      }
      return -1L;
    }

    @Override
    public int removeTasksWithMark(@NotNull Object mark) {
      // No task is ever waiting here, so nothing is removed.
      return 0;
    }

    @Override
    public boolean removeTaskWithId(long id) {
      return false;
    }
  };

  /**
   * Execute a task.
   *
   * @param priority priority of the task
   * @param mark     mark to remove the task with, may be <code>null</code>
   * @param task     the task
   * @return the id of the task, or <code>-1</code> if it has none
   */
  long execute(@NotNull Priority priority, @Nullable Object mark, @NotNull Runnable task);

  /**
   * Execute a task and inform a listener about its life cycle.
   * The listener is also the mark of the task.
   *
   * @param priority          priority of the task
   * @param lifeCycleListener the listener
   * @param task              the task
   * @return the id of the task, or <code>-1</code> if it has none
   */
  long executeWithLifeCycle(@NotNull Priority priority, @NotNull TaskLifeCycleListener lifeCycleListener, @NotNull Runnable task);

  /**
   * Remove all waiting tasks with the given mark.
   *
   * @param mark the mark
   * @return the number of removed tasks, or <code>-1</code> if tasks can't be removed
   */
  int removeTasksWithMark(@NotNull Object mark);

  /**
   * Remove a waiting task.
   *
   * @param id the id returned when the task was executed
   * @return <code>true</code> if the task was removed
   */
  boolean removeTaskWithId(long id);
}
