package de.torrino.util.io;

import de.torrino.annotation.NotNull;

/**
 * Thrown while iterating the entries of a ZIP archive which uses a ZIP variant that can not be read,
 * e.g. an unsupported compression method.
 * It is an error because it passes iterators which can't throw checked exceptions.
 */
public class UnsupportedZipFormatError extends Error {
  private static final long serialVersionUID = 1L;

  public UnsupportedZipFormatError(@NotNull Throwable cause) {
    // Keeps the cause's message, so reports show the ZIP problem directly.
    super(cause.getMessage(), cause);
  }
}
