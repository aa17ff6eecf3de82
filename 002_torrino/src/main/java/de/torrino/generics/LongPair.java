package de.torrino.generics;

/**
 * Immutable pair of two primitive long values.
 */
public class LongPair {
  /** The first value. */
  public final long first;
  /** The second value. */
  public final long second;

  /**
   * Constructor.
   * @param first  first value
   * @param second second value
   */
  public LongPair(long first, long second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // With instanceof, a subclass instance equals a LongPair holding the same two values.
    if (!(o instanceof LongPair)) {
      return false;
    }
    final LongPair that = (LongPair)o;
    return Long.compare(first, that.first) == 0  &&  Long.compare(second, that.second) == 0;
  }

  @Override
  public int hashCode() {
    // Order matters for the hash: (1, 2) gives 31 * 1 + 2 = 33, while (2, 1) gives 63.
    return 31 * Long.hashCode(first) + Long.hashCode(second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
