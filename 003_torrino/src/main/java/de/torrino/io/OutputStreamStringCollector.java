package de.torrino.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects strings by writing them UTF-8 encoded to an output stream.
 * <p>
 * A write error is not thrown but kept: later strings are dropped, and the error can be checked
 * with {@link #getError()} or thrown with {@link #rethrow()} at the end.
 * The stream is not closed by this collector.
 */
public class OutputStreamStringCollector implements AutoCloseable {
  @NotNull
  private final OutputStream outputStream;
  @Nullable
  private IOException error;

  /**
   * @param outputStream the stream to write to
   */
  public OutputStreamStringCollector(@NotNull OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /**
   * Write a string.
   * @param text the string
   */
  public void add(@NotNull String text) {
    // After the first error all later strings are dropped, so the output stops where the error
    // happened.
    if (error == null) {
      try {
        // Each string is encoded whole; a surrogate pair split across two calls becomes two '?'
        // bytes.
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
        // Only the first error is kept.
        error = e;
      }
    }
  }

  /**
   * @return the first write error, or {@code null}
   */
  @Nullable
  public IOException getError() {
    return error;
  }

  /**
   * Throw the first write error, if there was one.
   * @throws IOException the write error
   */
  public void rethrow() throws IOException {
    if (error != null) {
      throw error;
    }
  }

  /**
   * Flush the stream. The stream stays open.
   */
  @Override
  public void close() {
    // Never throws; a flush error shows only through getError or rethrow after closing.
    if (error == null) {
      try {
        outputStream.flush();
      } catch (IOException e) {
        error = e;
      }
    }
  }
}
