package de.torrino.generics.util;

import de.torrino.annotation.NotNull;

/**
 * A mutable integer counter.
 * <p>
 * The changing methods return the value after the change.
 */
public interface Counter {

  /**
   * Get the current value.
   * @return current value
   */
  int getValue();

  /**
   * Set the current value.
   * @param value new value
   */
  void setValue(int value);

  /**
   * Add an amount to this counter.
   * @param amount amount to add, may be negative
   * @return value after adding
   */
  int add(int amount);

  /**
   * Add the current value of another counter to this counter.
   * @param amount counter whose value is added
   * @return value after adding
   */
  default int add(@NotNull Counter amount) {
    // Reads the other counter once; later changes to it do not affect this counter.
    return add(amount.getValue());
  }

  /**
   * Increase this counter by one.
   * @return value after increasing
   */
  default int add1() {
    return add(1);
  }

  /**
   * Decrease this counter by one.
   * @return value after decreasing
   */
  default int subtract1() {
    // Built on add like add1, so an implementation only has to define add for every change.
    return add(-1);
  }

  /**
   * Create a simple counter starting at {@code 0} which is not thread-safe.
   * @return new counter
   */
  @NotNull
  static Counter simple() {
    // Returns a SimpleCounter; concurrent use needs ThreadSafeCounter instead.
    return new SimpleCounter();
  }
}
