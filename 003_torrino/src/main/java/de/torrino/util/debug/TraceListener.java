package de.torrino.util.debug;

/**
 * Listener informed of each trace {@link Debug} sends while tracing is enabled.
 */
public interface TraceListener {

    /**
     * Called for each trace.
     * @param message  trace text (without prefix)
     * @param position calling position, {@code package.Class.method(File.java:line)}
     */
    void traceReceived(String message, String position);
}
