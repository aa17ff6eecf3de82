/*
 * Runs tasks on a ThreadPoolExecutor whose work queue is a PriorityBlockingQueue, so waiting tasks
 * are taken in Task order rather than arrival order. execute wraps each runnable in a Task with
 * its priority, optional mark and a fresh id, and returns that id. Callers can use the id or mark
 * to pull tasks back out of the queue before a worker takes them. executeWithLifeCycle uses the
 * listener itself as the mark and reports around the run.
 */
package de.torrino.util.concurrent;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link PriorityExecutor} running tasks in a thread pool. Waiting tasks run by priority, tasks of the
 * same priority in the order they were executed.
 */
public class PriorityThreadPoolExecutor implements PriorityExecutor {
  @NotNull
  private final ThreadPoolExecutor executor;
  @NotNull
  private final PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
  @NotNull
  private final AtomicLong nextId = new AtomicLong();

  /**
   * @see ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, ThreadFactory, RejectedExecutionHandler)
   */
  public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, @NotNull TimeUnit unit,
                                    @NotNull ThreadFactory threadFactory, @NotNull RejectedExecutionHandler handler) {
    // The pool draws work from this.queue, so only Task objects ever enter it, which the casts in
    // the remove methods rely on.
    this.executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, this.queue, threadFactory, handler);
  }

  @Override
  public long execute(@NotNull Priority priority, @Nullable Object mark, @NotNull Runnable task) {
    // getAndIncrement gives each call a distinct id, starting at 0, and later ids sort after
    // earlier ones at equal priority.
    final long id = this.nextId.getAndIncrement();
    this.executor.execute(new Task(priority, mark, id, task));
    return id;
  }

  @Override
  public long executeWithLifeCycle(@NotNull Priority priority, @NotNull TaskLifeCycleListener lifeCycleListener, @NotNull Runnable task) {
    // Called before handing over, so taskEnqueued always precedes taskStarting.
    lifeCycleListener.taskEnqueued();
    return execute(priority, lifeCycleListener, () -> {
      lifeCycleListener.taskStarting();
      try {
        task.run();
      } finally {
        // In finally, so taskFinished follows even when the task throws.
        lifeCycleListener.taskFinished();
      }
    });
  }

  @Override
  public int removeTasksWithMark(@NotNull Object mark) {
    int removed = 0;
    for (Runnable r : this.queue) {
      // remove returns false when a worker took the task meanwhile, so such a task is not counted.
      if (mark.equals(((Task) r).mark) && this.queue.remove(r)) {
        ++removed;
      }
    }
    return removed;
  }

  @Override
  public boolean removeTaskWithId(long id) {
    for (Runnable r : this.queue) {
      if (((Task) r).id == id) {
        return this.queue.remove(r);
      }
    }
    return false;
  }

  /**
   * A waiting task, ordered by priority (highest first) and id.
   */
  private static final class Task implements Runnable, Comparable<Task> {
    @NotNull
    private final Priority priority;
    @Nullable
    private final Object mark;
    private final long id;
    @NotNull
    private final Runnable task;

    Task(@NotNull Priority priority, @Nullable Object mark, long id, @NotNull Runnable task) {
      this.priority = priority;
      this.mark = mark;
      this.id = id;
      this.task = task;
    }

    @Override
    public void run() {
      this.task.run();
    }

    @Override
    public int compareTo(@NotNull Task other) {
      // Comparing other to this reverses Priority's natural order, putting the greater priority
      // first; for equal priorities, ids 3 and 5 give id 3 first.
      final int result = other.priority.compareTo(this.priority);
      return result != 0 ? result : Long.compare(this.id, other.id);
    }
  }
}
