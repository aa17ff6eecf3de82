/*
 * Integer counter backed by an AtomicInteger, so each update is one atomic read-modify-write;
 * increments, decrements and adding another Cursor2's value all go through addAndGet.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * addAndGet(delta) adds delta and returns the new value; incrementAndGet increments,
 * decrementAndGet decrements, getCurrentValue only reads.
 */
public final class Counter implements Cursor2 {

  private final AtomicInteger value;

  /**
   * Starts at zero.
   */
  public Counter() {
    value = new AtomicInteger();
  }

  public Counter(int initialValue) {
    value = new AtomicInteger(initialValue);
  }

  @Override
  public int addAndGet(int delta) {
    return value.addAndGet(delta);
  }

  @Override
  public int addValueOf(Cursor2 o) {
    // Reads o once and adds that snapshot; later changes to o do not affect this counter.
    return addAndGet(o.getCurrentValue());
  }

  @Override
  public int incrementAndGet() {
    return addAndGet(1);
  }

  @Override
  public int decrementAndGet() {
    return addAndGet(-1);
  }

  @Override
  public int getCurrentValue() {
    return value.get();
  }

  @Override
  public void setValue(int value) {
    this.value.set(value);
  }

  @Override
  public String toString() {
    return Integer.toString(value.get());
  }
}
