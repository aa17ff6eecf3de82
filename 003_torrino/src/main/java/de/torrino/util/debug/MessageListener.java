package de.torrino.util.debug;

/**
 * Listener informed of each message {@link Debug} sends (standard messages, warnings, errors).
 */
public interface MessageListener {

    /**
     * Called for each message sent while its level is enabled.
     * @param message  message text as written to the console
     * @param position calling position, {@code package.Class.method(File.java:line)}
     */
    void messageReceived(String message, String position);
}
