package de.torrino.generics.function;

import de.torrino.annotation.NotNull;

/** This interface is a {@link Predicate} for four parameters.
 * @param <P0>  the type of the first parameter
 * @param <P1>  the type of the second parameter
 * @param <P2>  the type of the third parameter
 * @param <P3>  the type of the fourth parameter
 */
@FunctionalInterface
public interface Predicate4<P0, P1, P2, P3> {

  /** Evaluates this predicate on the given arguments.
   * @param arg0  the first input argument
   * @param arg1  the second input argument
   * @param arg2  the third input argument
   * @param arg3  the fourth input argument
   * @return  {@code true} if the input arguments match the predicate, otherwise {@code false}
   */
  boolean test(P0 arg0, P1 arg1, P2 arg2, P3 arg3);

  /** Returns a composed predicate that represents a short-circuiting logical
   * AND of this predicate and another. When evaluating the composed
   * predicate, if this predicate is {@code false}, then the
   * {@code other} predicate is not evaluated.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller; if evaluation of this predicate throws an exception, the
   * {@code other} predicate will not be evaluated.</p>
   *
   * @param other   a predicate that will be logically-ANDed with this
   *                 predicate
   * @return  a composed predicate that represents the short-circuiting logical
   * AND of this predicate and the {@code other} predicate
   */
  default @NotNull Predicate4<P0, P1, P2, P3> and(
      final @NotNull Predicate4<? super P0, ? super P1, ? super P2, ? super P3> other) {
    // The && makes this short-circuit: other runs only after this has returned true. A null other
    // is therefore not noticed until this first yields true, and then the call throws
    // NullPointerException. Both predicates get the same arguments in the same order.
    return (arg0, arg1, arg2, arg3) -> test(arg0, arg1, arg2, arg3) && other.test(arg0, arg1, arg2, arg3);
  }

  /** Returns a composed predicate that represents a short-circuiting logical
   * OR of this predicate and another. When evaluating the composed
   * predicate, if this predicate is {@code true}, then the
   * {@code other} predicate is not evaluated.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller; if evaluation of this predicate throws an exception, the
   * {@code other} predicate will not be evaluated.</p>
   *
   * @param other   a predicate that will be logically-ORed with this
   *                 predicate
   * @return  a composed predicate that represents the short-circuiting logical
   * OR of this predicate and the {@code other} predicate
   */
  default @NotNull Predicate4<P0, P1, P2, P3> or(
      final @NotNull Predicate4<? super P0, ? super P1, ? super P2, ? super P3> other) {
    // The || makes this short-circuit: other runs only when this returns false. A true result from
    // this is returned at once.
    return (arg0, arg1, arg2, arg3) -> test(arg0, arg1, arg2, arg3) || other.test(arg0, arg1, arg2, arg3);
  }

  /** Returns a composed predicate that represents a logical XOR of this predicate and another.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller.</p>
   *
   * @param other   a predicate that will be logically-XORed with this
   *                 predicate
   * @return  a composed predicate that represents the logical
   * XOR of this predicate and the {@code other} predicate
   */
  default @NotNull Predicate4<P0, P1, P2, P3> xor(
      final @NotNull Predicate4<? super P0, ? super P1, ? super P2, ? super P3> other) {
    // The ^ operator never short-circuits, because the result needs both values. This is evaluated
    // first and other second, on every call. Example: true ^ true gives false, and true ^ false
    // gives true.
    return (arg0, arg1, arg2, arg3) -> test(arg0, arg1, arg2, arg3) ^ other.test(arg0, arg1, arg2, arg3);
  }

  /** Returns a predicate that represents the logical negation of this predicate.
   *
   * @return the logical negation of this predicate.
   */
  default @NotNull Predicate4<P0, P1, P2, P3> negate() {
    // An anonymous class is used instead of a lambda so that negate() can be overridden below.
    return new Predicate4<P0, P1, P2, P3>() {
      @Override public boolean test(final P0 p0, final P1 p1, final P2 p2, final P3 p3) {
        // Predicate4.this is the enclosing predicate. A plain test(...) here would call this
        // wrapper itself and recurse until the stack overflows.
        return !Predicate4.this.test(p0, p1, p2, p3);
      }

      @NotNull @Override public Predicate4<P0, P1, P2, P3> negate() {
        // Negating twice returns the original instance rather than a wrapper around a wrapper, so
        // p.negate().negate() == p.
        return Predicate4.this;
      }
    };
  }

  /** Returns a predicate where the first parameter is already defined.
   * @param p0 the value of the first parameter
   * @return a predicate with the first parameter already defined
   */
  default @NotNull Predicate3<P1, P2, P3> partial1(P0 p0) {
    // partialN counts from one, so partial1 fixes P0 here. The lambda captures the reference p0 as
    // given, and null is passed through. A mutable object is seen in whatever state it has at each
    // test call.
    return (arg1, arg2, arg3) -> test(p0, arg1, arg2, arg3);
  }

  /** Returns a predicate where the second parameter is already defined.
   * @param p1 the value of the second parameter
   * @return a predicate with the second parameter already defined
   */
  default @NotNull Predicate3<P0, P2, P3> partial2(P1 p1) {
    // Example: partial2(x).test(a, c, d) calls test(a, x, c, d). The other arguments keep their
    // relative order.
    return (arg0, arg2, arg3) -> test(arg0, p1, arg2, arg3);
  }

  /** Returns a predicate where the third parameter is already defined.
   * @param p2 the value of the third parameter
   * @return a predicate with the third parameter already defined
   */
  default @NotNull Predicate3<P0, P1, P3> partial3(P2 p2) {
    // Example: partial3(x).test(a, b, d) calls test(a, b, x, d).
    return (arg0, arg1, arg3) -> test(arg0, arg1, p2, arg3);
  }

  /** Returns a predicate where the fourth parameter is already defined.
   * @param p3 the value of the fourth parameter
   * @return a predicate with the fourth parameter already defined
   */
  default @NotNull Predicate3<P0, P1, P2> partial4(P3 p3) {
    // The fixed value goes into the last slot, and the first three arguments pass through
    // unchanged.
    return (arg0, arg1, arg2) -> test(arg0, arg1, arg2, p3);
  }

  // ----- static utilities -----

  /** Returns a predicate that represents a {@code true} value.
   * @param <P0>  the first parameter
   * @param <P1>  the second parameter
   * @param <P2>  the third parameter
   * @param <P3>  the fourth parameter
   * @return a predicate that represents the logical constant {@code true}
   */
  static @NotNull <P0, P1, P2, P3> Predicate4<P0, P1, P2, P3> alwaysTrue() {
    // The cast is unchecked and erased, so nothing is checked at run time and no object is built
    // per call. It only holds while that constant does not depend on its argument types.
    return (Predicate4<P0, P1, P2, P3>) Predicates.TRUE4;
  }

  /** Returns a predicate that represents a {@code false} value.
   * @param <P0>  the first parameter
   * @param <P1>  the second parameter
   * @param <P2>  the third parameter
   * @param <P3>  the fourth parameter
   * @return a predicate that represents the logical constant {@code false}
   */
  static @NotNull <P0, P1, P2, P3> Predicate4<P0, P1, P2, P3> alwaysFalse() {
    // Same unchecked cast as in alwaysTrue, applied to the false constant.
    return (Predicate4<P0, P1, P2, P3>) Predicates.FALSE4;
  }

  /**
   * Returns a composed predicate that represents a short-circuiting logical
   * AND of two predicates. When evaluating the composed
   * predicate, if the {@code first} predicate is {@code false}, then the
   * {@code second} predicate is not evaluated.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller; if evaluation of the {@code first} predicate throws an exception, the
   * {@code second} predicate will not be evaluated.</p>
   *
   * @param first  the first predicate
   * @param second   a predicate that will be logically-ANDed with the first
   *                 predicate
   * @param <T0>  the first parameter
   * @param <T1>  the second parameter
   * @param <T2>  the third parameter
   * @param <T3>  the fourth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * AND of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3> Predicate4<T0, T1, T2, T3> and(
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> first,
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> second) {
    // Static interface methods are not inherited, so this is only reachable as Predicate4.and(a,
    // b) and never clashes with the default and(other). Neither argument is checked here; a null
    // one fails only when the composed test reaches it.
    return (arg0, arg1, arg2, arg3) -> first.test(arg0, arg1, arg2, arg3) && second.test(arg0, arg1, arg2, arg3);
  }

  /**
   * Returns a composed predicate that represents a short-circuiting logical
   * OR of two predicates. When evaluating the composed
   * predicate, if the {@code first} predicate is {@code true}, then the
   * {@code second} predicate is not evaluated.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller; if evaluation of the {@code first} predicate throws an exception, the
   * {@code second} predicate will not be evaluated.</p>
   *
   * @param first  the first predicate
   * @param second   a predicate that will be logically-ORed with the first
   *                 predicate
   * @param <T0>  the first parameter
   * @param <T1>  the second parameter
   * @param <T2>  the third parameter
   * @param <T3>  the fourth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * OR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3> Predicate4<T0, T1, T2, T3> or(
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> first,
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> second) {
    // second runs only when first has returned false.
    return (arg0, arg1, arg2, arg3) -> first.test(arg0, arg1, arg2, arg3) || second.test(arg0, arg1, arg2, arg3);
  }

  /** Returns a composed predicate that represents a logical XOR of two predicates.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller.</p>
   *
   * @param first  the first predicate
   * @param second   a predicate that will be logically-XORed with the first
   *                 predicate
   * @param <T0>  the first parameter
   * @param <T1>  the second parameter
   * @param <T2>  the third parameter
   * @param <T3>  the fourth parameter
   * @return  a composed predicate that represents the logical
   * XOR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3> Predicate4<T0, T1, T2, T3> xor(
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> first,
      final @NotNull Predicate4<? super T0, ? super T1, ? super T2, ? super T3> second) {
    // No short-circuit: first and then second are evaluated on every call.
    return (arg0, arg1, arg2, arg3) -> first.test(arg0, arg1, arg2, arg3) ^ second.test(arg0, arg1, arg2, arg3);
  }
}
