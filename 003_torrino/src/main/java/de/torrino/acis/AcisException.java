/*
 * Base checked exception for reading and writing. Only subclasses can use the no-message
 * constructors, while public callers must give a message.
 */
package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * An exception related to accessing the ACIS file.
 *
 */
public class AcisException extends Exception {

  private static final long serialVersionUID = -9124278484486220655L;

  protected AcisException() {
  }

  protected AcisException(@NotNull final Throwable cause) {
    super(cause);
  }

  public AcisException(final String message) {
    super(message);
  }

  public AcisException(final String message, final Throwable cause) {
    super(message, cause);
  }
  
}
