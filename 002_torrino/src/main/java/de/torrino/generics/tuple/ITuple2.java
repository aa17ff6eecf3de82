package de.torrino.generics.tuple;

import de.torrino.annotation.NotNull;

/**
 * A tuple of two values.
 * @param <T1> type of the first value
 * @param <T2> type of the second value
 * @see Tuple
 */
public interface ITuple2<T1, T2> {

  /**
   * Get the first value.
   * @return first value
   */
  T1 _1();

  /**
   * Get the second value.
   * @return second value
   */
  T2 _2();

  /**
   * Get a tuple holding the given values.
   * @param v1 first value
   * @param v2 second value
   * @param <V1> type of the first value
   * @param <V2> type of the second value
   * @return tuple of both values
   */
  @NotNull
  static <V1, V2> ITuple2<V1, V2> view(V1 v1, V2 v2) {
    // Delegates to Tuple.of, so the result has record value semantics: two views are equal when
    // both values are equal.
    return Tuple.of(v1, v2);
  }
}
