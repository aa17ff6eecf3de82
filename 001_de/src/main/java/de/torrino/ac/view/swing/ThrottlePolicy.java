package de.torrino.ac.view.swing;

/**
 * A policy for throttling the number of preview images in the task list.
 */
public interface ThrottlePolicy {
  /**
   * Queries the policy if a thread may be started, also updates internal statistics.
   *
   * @return <code>true</code> if a thread may be started
   */
  boolean start();

  /**
   * Queries the policy about the backlog for tasks.
   *
   * @return <code>true</code> if the task queue is empty and no threads are processing tasks
   */
  boolean isIdle();

  /**
   * Returns <code>true</code> if the backlog for tasks is empty, such that threads will not have to wait to process tasks.
   *
   * @return <code>true</code> if a task can be accepted now
   */
  boolean canAccept();
}
