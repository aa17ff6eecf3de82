package unnamed;

/**
 * Straight-forward implementation of the {@link Cursor2} interface.
 */
public final class MutableInt implements Cursor2 {

  /** The internal value. */
  private int value;

  /** Constructor; value defaults to 0. */
  public MutableInt() {
    this.value = 0;
  }

  /**
   * Constructor setting a defined position.
   *
   * @param value the initial value of the position.
   * @see #value
   */
  public MutableInt(final int value) {
    this.value = value;
  }

  /**
   * Constructor with an {@link Cursor2} argument.
   *
   * @param source the source to retrieve the value from.
   * @see #value
   */
  public MutableInt(final Cursor2 source) {
    // Reads the source via getCurrentValue(), the one accessor here that leaves the value unchanged.
    this.value = source.getCurrentValue();
  }

  /**
   * javadoc inherited.
   */
  @Override
  public int addAndGet(int offset) {
    // The sum is stored before it is returned. For example, value 5 with offset 3 stores and
    // returns 8.
    value += offset;
    return value;
  }

  /* javadoc inherited */
  public int addValueOf(final Cursor2 other) {
    value = value + other.getCurrentValue();
    return value;
  }

  /**
   * javadoc inherited.
   */
  @Override
  public int incrementAndGet() {
    // The stored value changes too: 5 becomes 6 and 6 is returned.
    return ++value;
  }

  /**
   * javadoc inherited.
   */
  @Override
  public int decrementAndGet() {
    return --value;
  }

  /**
   * javadoc inherited.
   */
  @Override
  public int getCurrentValue() {
    return value;
  }

  /**
   * javadoc inherited.
   */
  @Override
  public void setValue(final int position) {
    this.value = position;
  }

  /**
   * javadoc inherited.
   */
  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
