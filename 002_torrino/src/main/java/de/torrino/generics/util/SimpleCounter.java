package de.torrino.generics.util;

import de.torrino.annotation.NotNull;

/**
 * A counter which is not thread-safe.
 * @see ThreadSafeCounter
 */
public class SimpleCounter implements Counter {
  private int value;

  /**
   * Create a counter starting at {@code 0}.
   */
  public SimpleCounter() {
    this(0);
  }

  /**
   * Create a counter starting at the given value.
   * @param value start value
   */
  public SimpleCounter(int value) {
    this.value = value;
  }

  /**
   * Create a counter starting at the current value of another counter.
   * @param other counter to copy the value from
   */
  public SimpleCounter(@NotNull Counter other) {
    // Copies the current value once; the two counters are independent afterwards.
    this(other.getValue());
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public void setValue(int value) {
    this.value = value;
  }

  @Override
  public int add(int amount) {
    // The compound assignment yields the new value. Overflow wraps silently, e.g.
    // Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
    return value += amount;
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
