package de.torrino.generics.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A counter which can be used from several threads.
 * @see SimpleCounter
 */
public class ThreadSafeCounter implements Counter {
  private final AtomicInteger value;

  /**
   * Create a counter starting at {@code 0}.
   */
  public ThreadSafeCounter() {
    this(0);
  }

  /**
   * Create a counter starting at the given value.
   * @param value start value
   */
  public ThreadSafeCounter(int value) {
    this.value = new AtomicInteger(value);
  }

  @Override
  public int getValue() {
    return value.get();
  }

  @Override
  public void setValue(int value) {
    this.value.set(value);
  }

  @Override
  public int add(int amount) {
    // addAndGet updates atomically and returns the new value, so concurrent adds are never lost.
    // Overflow wraps like int addition.
    return value.addAndGet(amount);
  }

  @Override
  public String toString() {
    return Integer.toString(value.get());
  }
}
