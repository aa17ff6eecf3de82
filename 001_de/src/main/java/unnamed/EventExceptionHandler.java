package unnamed;

import java.awt.AWTEvent;

/**
 * A handler for exceptions that occur while dispatching events.
 */
public interface EventExceptionHandler {

    /**
     * Invoked when an exception is thrown in dispatching an event.
     *
     * @param event     The {@linkplain AWTEvent} that caused the exception
     * @param throwable the {@linkplain Throwable} thrown
     */
    void onException(AWTEvent event, Throwable throwable);

}
