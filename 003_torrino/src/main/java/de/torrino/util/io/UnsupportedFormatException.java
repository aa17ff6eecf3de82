package de.torrino.util.io;

import java.io.IOException;

/**
 * Thrown when the format of a stream is not known or can not be read.
 */
public class UnsupportedFormatException extends IOException {
  private static final long serialVersionUID = 1L;

  public UnsupportedFormatException() {
    // As an IOException it passes through methods that declare only IOException.
    super("Unsupported format!");
  }
}
