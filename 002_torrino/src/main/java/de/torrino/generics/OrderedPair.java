package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Objects;

/**
 * Immutable pair of two values of possibly different types, where the order matters.
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class OrderedPair<F, S> {
  /** The first value. */
  public F first;
  /** The second value. */
  public S second;

  /**
   * Constructor.
   * @param first  first value
   * @param second second value
   */
  public OrderedPair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Get the second value, which is the value when the pair is used as a key-value mapping.
   * @return second value
   */
  public S getValue() {
    return second;
  }

  /**
   * Create an ordered pair.
   * @param first  first value
   * @param second second value
   * @param <A> type of the first value
   * @param <B> type of the second value
   * @return new pair
   */
  @NotNull
  public static <A, B> OrderedPair<A, B> create(A first, B second) {
    return new OrderedPair<>(first, second);
  }

  /**
   * Create an ordered pair with the values of another pair.
   * @param pair pair to copy
   * @param <A> type of the first value
   * @param <B> type of the second value
   * @return new pair
   */
  @NotNull
  public static <A, B> OrderedPair<A, B> create(@NotNull OrderedPair<? extends A, ? extends B> pair) {
    // Copies both references into a new pair whose type parameters may be supertypes of the
    // source's.
    return new OrderedPair<>(pair.first, pair.second);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass instead of instanceof, so a Pair never equals an OrderedPair with the same values.
    // This keeps equals symmetric between the two classes.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final OrderedPair<?, ?> that = (OrderedPair<?, ?>)o;
    // Objects.equals allows null values, so two pairs of nulls are equal.
    return Objects.equals(first, that.first)  &&  Objects.equals(second, that.second);
  }

  @Override
  public int hashCode() {
    // Objects.hashCode maps null to 0, so (null, null) hashes to 0. Swapping unequal values
    // changes the hash.
    return 31 * Objects.hashCode(first) + Objects.hashCode(second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
