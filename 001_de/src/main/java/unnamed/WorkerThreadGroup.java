/*
 * A ThreadGroup with only a name; BackgroundTask creates one in a static field.
 */
package unnamed;

final class WorkerThreadGroup extends ThreadGroup {
  WorkerThreadGroup(String name) {
    super(name);
  }
}
