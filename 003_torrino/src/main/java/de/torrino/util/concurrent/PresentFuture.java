package de.torrino.util.concurrent;

import de.torrino.annotation.NotNull;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} whose value is already present.
 *
 * @param <T> value type
 */
public class PresentFuture<T> implements Future<T> {
  private final T value;

  /**
   * @param value the present value
   */
  public PresentFuture(T value) {
    this.value = value;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // The value is already there, so cancel always fails. get never blocks or throws, and the
    // timeout is ignored.
    return false;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public T get() {
    return this.value;
  }

  @Override
  public T get(long timeout, @NotNull TimeUnit unit) {
    return this.value;
  }
}
