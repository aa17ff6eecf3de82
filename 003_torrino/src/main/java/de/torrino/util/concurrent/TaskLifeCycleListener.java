package de.torrino.util.concurrent;

/**
 * Listener informed about the life cycle of a task run by a {@link PriorityExecutor}.
 */
public interface TaskLifeCycleListener {
  /**
   * Called when the task is handed to the executor.
   */
  void taskEnqueued();

  /**
   * Called before the task runs.
   */
  void taskStarting();

  /**
   * Called after the task ran, also if it failed.
   */
  void taskFinished();
}
