package de.torrino.ac.io.dwg;

/**
 * The interface for stuff that produces messages
 *
 */
public interface MessageSource {
  /**
   * Hands this source's messages to the given sink.
   */
  void accept(MessageSink log);
}
