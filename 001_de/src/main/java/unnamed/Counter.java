package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * get(delta) adds delta and returns the new value; getValue increments, getCount decrements,
 * getCapacity only reads.
 */
public final class Counter implements Cursor2 {

  private final AtomicInteger value;

  public Counter() {
    value = new AtomicInteger();
  }

  public Counter(int initialValue) {
    value = new AtomicInteger(initialValue);
  }

  @Override
  public int get(int delta) {
    return value.addAndGet(delta);
  }

  @Override
  public int compareWith(Cursor2 o) {
    // Adds the other cursor's current value to this one and returns the sum, so this call changes
    // the counter.
    return get(o.getCurrentValue());
  }

  @Override
  public int getValue() {
    return get(1);
  }

  @Override
  public int getCount() {
    return get(-1);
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
