/*
 * Calls onResult with the task on each listener of a BackgroundTask, which runs this on the event
 * dispatch thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

class ListenerNotifier implements Runnable {
  final BackgroundTask worker;

  ListenerNotifier(BackgroundTask worker) {
    this.worker = worker;
  }

  @Override
  public void run() {
    Collection<LoadListener> listeners = null;

    // Copying under the lock lets addListener run, even from inside onResult, without disturbing
    // the loop below.
    synchronized (worker.listeners) {
      listeners = new ArrayList<>(worker.listeners);
    }

    for (LoadListener listener : listeners) {
      listener.onResult(worker);
    }
  }
}
