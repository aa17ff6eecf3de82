package de.torrino.ac.io.dwg;

/**
 * The interface for stuff that consumes messages
 *
 */
public interface MessageSink {
  void info(String msg);
  void warning(String msg);
  void logFormatted(String format, Object... params);
  /**
   * The callback is a MessageSource, which pushes its own messages into a sink.
   */
  void logWithCallback(String msg, MessageSource callback);
}
