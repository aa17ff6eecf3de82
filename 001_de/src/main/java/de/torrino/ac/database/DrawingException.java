/*
 * Signals drawing-related failures through AppException, always with the fixed text err!Drawing
 * and optionally a cause.
 */
package de.torrino.ac.database;

import de.torrino.autocad.AppException;

/**
 * Exception for everything drawing related.
 */

public class DrawingException extends AppException {

  public DrawingException() {
    super("err!Drawing");
  }

  public DrawingException(Throwable cause) {
    super(cause, "err!Drawing");
  }
}
