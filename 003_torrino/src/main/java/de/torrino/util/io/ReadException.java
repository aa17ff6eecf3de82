package de.torrino.util.io;

/**
 * Thrown when read data can not be understood.
 */
public class ReadException extends Exception {
  /**
   * Exceptions are serializable; this class adds no fields of its own.
   */
  private static final long serialVersionUID = 1L;

  public ReadException(String message) {
    super(message);
  }
}
