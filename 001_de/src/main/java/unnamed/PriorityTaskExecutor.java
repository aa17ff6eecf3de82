/*
 * Runs tasks on a thread pool whose work queue is a priority queue, so waiting tasks start by
 * priority and, within one priority, in the order they were posted. Each post wraps its task in a
 * PriorityTask with a number from a shared counter and returns that number for cancel; countFor
 * removes tasks in bulk by mark. Both removal methods walk only the queue, so they cannot reach a
 * task that is running or one the pool handed straight to a new worker.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityTaskExecutor implements TaskScheduler {

  private final ThreadPoolExecutor executor;
  /**
   * The counter starts at Long.MIN_VALUE and counts up, and its values also break priority ties.
   */
  private final AtomicLong sequence = new AtomicLong(Long.MIN_VALUE);
  /**
   * The queue is held here as well as inside the pool, so countFor and cancel can walk the same
   * queue the workers take from.
   */
  private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<PriorityTask>();

  public PriorityTaskExecutor(@SuppressWarnings({"SameParameterValue"}) final int corePoolSize, @SuppressWarnings({"SameParameterValue"}) final int maximumPoolSize, @SuppressWarnings({"SameParameterValue"}) final long keepAliveTime, @SuppressWarnings({"SameParameterValue"}) final TimeUnit unit, @SuppressWarnings({"SameParameterValue"}) final ThreadFactory threadFactory, @SuppressWarnings({"SameParameterValue"}) final RejectedExecutionHandler rejectExecution) {
    // The raw cast lets the typed queue serve as the pool's Runnable queue; it works because both
    // post methods only ever submit PriorityTask objects, which the queue's ordering needs.
    executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, (BlockingQueue) queue, threadFactory, rejectExecution);
  }

  @Override
  public long post(final TaskPriority priority, final Object mark, final Runnable task) {
    // The sequence number is taken before execute, so the caller can cancel by it as soon as
    // post returns.
    final long seqNumber = sequence.getAndIncrement();
    executor.execute(new PriorityTask(priority, mark, null, seqNumber, task));
    return seqNumber;
  }

  @Override
  public long post(final TaskPriority priority, final TaskLifecycle hook, final Runnable task) {
    final long seqNumber = sequence.getAndIncrement();
    // The hook doubles as the mark, so countFor with the hook object removes this task.
    executor.execute(new PriorityTask(priority, hook, hook, seqNumber, task));
    return seqNumber;
  }

  @Override
  public int countFor(final Object mark) {
    int rv = 0;
    final Iterator<PriorityTask> it = queue.iterator();
    while (it.hasNext()) {
      PriorityTask ptnt = it.next();
      if (ptnt.hasMark(mark)) {
        it.remove();
        rv += 1;
      }
    }
    return rv;
  }

  @Override
  public boolean cancel(final long sequence) {
    final Iterator<PriorityTask> it = queue.iterator();
    while (it.hasNext()) {
      PriorityTask ptnt = it.next();
      if (ptnt.sequenceNumber == sequence) {
        it.remove();
        return true;
      }
    }
    return false;
  }

}
