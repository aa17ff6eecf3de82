package unnamed;

/**
 * A hook that provides notification of task lifecycle events.
 */
public interface TaskLifecycle {

  /**
   * Callback for when the task is successfully submitted to the scheduler.
   */
  void onScheduled();

  /**
   * Callback for when the task is started.
   */
  void onStart();

  /**
   * Callback for when the task is finished.
   */
  void onFinish();

}
