/*
 * Runs a subclass's doWork through run and keeps any Throwable it throws. In a finally block it
 * then hands a ListenerNotifier to runOnEventThread, so listeners hear of every run on the Swing
 * event dispatch thread, whether the work failed or not. A listener calls throwIfFailed to get the
 * stored failure rethrown.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Background work. Listeners are informed on the event dispatch thread when the work is done.
 */
public abstract class BackgroundTask implements Runnable {
  private static final ThreadGroup threadGroup = new WorkerThreadGroup("de.torrino.util.Worker");
  private Throwable failure;
  final List<LoadListener> listeners = new LinkedList<>();

  @SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized", "RedundantSuppression"})
  private boolean finished = false;

  public BackgroundTask() {
  }

  public BackgroundTask(LoadListener ll) {
    addListener(ll);
  }

  @Override
  public synchronized void run() {
    try {
      doWork();
    } catch (Throwable t) {
      failure = t;
    } finally {
      notifyListeners();
    }
  }

  protected abstract void doWork() throws Exception;

  public void throwIfFailed() throws Throwable {
    if (failure != null) {
      throw failure;
    }
  }

  public void addListener(LoadListener ll) {
    synchronized (listeners) {
      listeners.add(ll);
    }
  }

  protected void notifyListeners() {
    runOnEventThread(new ListenerNotifier(this));
  }

  /**
   * On the dispatch thread the runnable runs at once; from any other thread it is queued with
   * invokeLater and runs later.
   */
  public static void runOnEventThread(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }
}
