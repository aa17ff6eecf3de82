package de.torrino.generics;

/**
 * Immutable pair of two primitive double values.
 */
public class DoublePair {
  /** The first value. */
  public final double first;
  /** The second value. */
  public final double second;

  /**
   * Constructor.
   * @param first  first value
   * @param second second value
   */
  public DoublePair(double first, double second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DoublePair)) {
      return false;
    }
    final DoublePair that = (DoublePair)o;
    // Double.compare makes NaN pairs equal and keeps 0.0 apart from -0.0, which matches
    // Double.hashCode in hashCode.
    return Double.compare(first, that.first) == 0  &&  Double.compare(second, that.second) == 0;
  }

  @Override
  public int hashCode() {
    return 31 * Double.hashCode(first) + Double.hashCode(second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
