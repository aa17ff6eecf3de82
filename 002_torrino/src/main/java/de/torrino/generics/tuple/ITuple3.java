package de.torrino.generics.tuple;

/**
 * A tuple of three values.
 * @param <T1> type of the first value
 * @param <T2> type of the second value
 * @param <T3> type of the third value
 * @see Tuple
 */
public interface ITuple3<T1, T2, T3> {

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
   * Get the third value.
   * @return third value
   */
  T3 _3();
}
