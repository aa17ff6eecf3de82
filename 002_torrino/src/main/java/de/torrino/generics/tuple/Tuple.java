package de.torrino.generics.tuple;

import de.torrino.annotation.NotNull;

/**
 * Factory for immutable tuples with value semantics.
 */
public final class Tuple {

  private Tuple() {
    // no instances
  }

  /** Tuple of two values. */
  private record Tuple2<T1, T2>(T1 _1, T2 _2) implements ITuple2<T1, T2> {
  }

  /** Tuple of three values. */
  private record Tuple3<T1, T2, T3>(T1 _1, T2 _2, T3 _3) implements ITuple3<T1, T2, T3> {
  }

  /**
   * Create a tuple of two values.
   * @param v1 first value
   * @param v2 second value
   * @param <V1> type of the first value
   * @param <V2> type of the second value
   * @return new tuple
   */
  @NotNull
  public static <V1, V2> ITuple2<V1, V2> of(V1 v1, V2 v2) {
    // Records supply equals, hashCode and toString over the components. No null check is made, so
    // null values are accepted.
    return new Tuple2<>(v1, v2);
  }

  /**
   * Create a tuple of three values.
   * @param v1 first value
   * @param v2 second value
   * @param v3 third value
   * @param <V1> type of the first value
   * @param <V2> type of the second value
   * @param <V3> type of the third value
   * @return new tuple
   */
  @NotNull
  public static <V1, V2, V3> ITuple3<V1, V2, V3> of(V1 v1, V2 v2, V3 v3) {
    // Same record semantics as the two-value tuple. The interface types hide the record classes
    // from callers.
    return new Tuple3<>(v1, v2, v3);
  }
}
