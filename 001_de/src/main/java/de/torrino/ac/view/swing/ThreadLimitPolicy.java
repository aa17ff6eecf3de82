package de.torrino.ac.view.swing;

import unnamed.Counter;
import unnamed.Cursor2;

/**
 * Limits the number of active threads
 */
public class ThreadLimitPolicy implements ThrottlePolicy {
  private final int maxThreads;
  private final Cursor2 pool = new Counter();

  /**
   * Creates the new policy. The maximum number of threads is 4.
   */
  public ThreadLimitPolicy() {
    this(4);
  }

  /**
   * Creates a new policy using the given number of maximum threads.
   *
   * @param maxThreads The maximum number of threads to use (simultaneously)
   */
  public ThreadLimitPolicy(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  /**
   * Queries the policy if a thread may be started, also updates internal statistics
   *
   * @return <code>true</code> if a thread may be started
   */
  @Override
  public boolean start() {
    // Never refuses a start, whatever the counter reads.
    pool.incrementAndGet();
    return true;
  }

  /**
   * Queries the policy about the backlog for tasks
   *
   * @return <code>true</code> if the task queue is empty and no threads are processing tasks
   */
  @Override
  public boolean isIdle() {
    // isIdle and canAccept read the same counter: zero means idle, and any value below maxThreads
    // accepts. With the default of 4, values 0 to 3 accept.
    return pool.getCurrentValue() == 0;
  }

  /**
   * Returns <code>true</code> if the backlog for tasks is empty, such that threads will not have to wait to process tasks
   *
   * @return <code>true</code> if a task can be accepted now
   */
  @Override
  public boolean canAccept() {
    return pool.getCurrentValue() < maxThreads;
  }
}
