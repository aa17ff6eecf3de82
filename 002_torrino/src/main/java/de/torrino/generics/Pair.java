package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Immutable pair of two values of the same type.
 * @param <T> type of the values
 */
public class Pair<T> extends OrderedPair<T, T> implements Iterable<T> {
  /**
   * Constructor.
   * @param first  first value
   * @param second second value
   */
  public Pair(T first, T second) {
    // Pair inherits equals from OrderedPair, which compares classes, so a Pair equals only another
    // Pair.
    super(first, second);
  }

  /**
   * Create a pair.
   * @param first  first value
   * @param second second value
   * @param <E> type of the values
   * @return new pair
   */
  @NotNull
  public static <E> Pair<E> createPair(E first, E second) {
    return new Pair<>(first, second);
  }

  /**
   * Get a pair with first and second value swapped.
   * @return swapped pair
   */
  @NotNull
  public Pair<T> swap() {
    // A new pair is returned, and this one keeps its order.
    return new Pair<>(second, first);
  }

  /**
   * Iterate over first and second value.
   * @return iterator over both values
   */
  @NotNull
  @Override
  public Iterator<T> iterator() {
    // Iterates over the values held when this is called. The Arrays.asList iterator does not
    // support remove.
    return Arrays.asList(first, second).iterator();
  }
}
