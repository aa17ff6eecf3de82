package unnamed;

/**
 * Wraps a Runnable with a priority, a sequence number, an optional mark and an optional lifecycle
 * hook, so a priority queue can order tasks and a scheduler can find them by mark or number. The
 * hook is told it is scheduled as soon as the task is built. When the task runs, the hook is told
 * before it starts and after it ends, even when the task throws.
 */
final class PriorityTask implements Comparable, Runnable {

  /**
   * The priority of this task.
   */
  private final TaskPriority priority;
  final long sequenceNumber;
  private final Runnable task;
  private final Object mark;
  private final TaskLifecycle hook;

  PriorityTask(final TaskPriority priority, final Object mark, final TaskLifecycle hook,
               final long sequenceNumber, final Runnable task) {
    this.priority = priority;
    this.mark = mark;
    this.hook = hook;
    this.sequenceNumber = sequenceNumber;
    this.task = task;

    if (hook != null) {
      hook.onScheduled();
    }
  }

  boolean hasMark(final Object m) {
    // The argument must not be null, since equals is called on it; a task with a null mark never
    // matches.
    return m.equals(mark);
  }

  @Override
  public void run() {
    if (hook != null) {
      hook.onStart();
      try {
        task.run();
      } finally {
        hook.onFinish();
      }
    } else {
      task.run();
    }
  }

  public int comparePriority(final PriorityTask that) {
    // The operands are swapped, so a higher priority sorts first. Ties go to the lower sequence
    // number, which is the earlier post. compareTo casts its argument, so only other PriorityTasks
    // may be compared.
    final int rv = that.priority.compareTo(this.priority);
    return (rv != 0) ? rv : Long.compare(this.sequenceNumber, that.sequenceNumber);
  }

  @SuppressWarnings({"HardCodedStringLiteral"})
  public String toString() {
    return "PriorityTask{priority=" + priority + ", sequenceNumber=" + sequenceNumber + ", mark=" + mark + ", task=" + task + '}';
  }

  @Override
  public int compareTo(Object o) {
    return comparePriority((PriorityTask) o);
  }
}
