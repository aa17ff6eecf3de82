package unnamed;

/**
 * Schedules operations with a priority for later execution.<p>
 */
public interface TaskScheduler {
  TaskScheduler DEFAULT = new DirectExecutor();

  long post(TaskPriority priority, Object toBeExecuted, Runnable operation);
  long post(TaskPriority priority, TaskLifecycle unit, Runnable operation);
  int countFor(Object unit);

  /**
   * handle is the value returned by one of the post methods.
   */
  boolean cancel(long handle);
}
