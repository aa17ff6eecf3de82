package unnamed;

/**
 * Callback to inform a client of an error.
 */
public interface ErrorCallback
    {
    /**
     * Delegates a given throwable to some place where it is handled somehow.
     *
     * @param t the throwable to handle
     */
    public void handleError(Throwable t);
    } // ErrorCallback
