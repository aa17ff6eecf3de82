/*
 * Pushes itself over the system event queue when constructed. It catches any Throwable from
 * dispatching an event and passes the event and throwable to each registered EventExceptionHandler
 * instead of rethrowing.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

class ExceptionTrappingEventQueue extends EventQueue {

    private final Collection<EventExceptionHandler> listeners;

    /**
     * Prevents handling exceptions re-entrantly while the listeners are being notified.
     */
    private final AtomicBoolean dispatching;

    public ExceptionTrappingEventQueue() {
        this.listeners = new CachedCollection<>(new LinkedList<>());
        this.dispatching = new AtomicBoolean(false);

        Toolkit.getDefaultToolkit().getSystemEventQueue().push(this);
    }

    @Override
    protected void dispatchEvent(final AWTEvent event) {
        try {
            super.dispatchEvent(event);
        } catch (Throwable t) {
            // getAndSet admits one notification at a time; a throwable caught while handlers are
            // still running is dropped unreported.
            if (!this.dispatching.getAndSet(true)) {

                try {
                    for (EventExceptionHandler x : this.listeners) {
                        x.onException(event, t);
                    }
                } finally {
                    // Cleared in finally, so a handler that throws does not block later
                    // notifications.
                    this.dispatching.set(false);
                }
            }
        }
    }

    public void addListener(EventExceptionHandler eeh) {
        synchronized (this.listeners) {
            this.listeners.add(eeh);
        }
    }

}
