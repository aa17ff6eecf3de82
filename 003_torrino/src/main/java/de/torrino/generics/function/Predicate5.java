package de.torrino.generics.function;

import de.torrino.annotation.NotNull;

/** This interface is a {@link Predicate} for five parameters.
 * @param <P0>  the type of the first parameter
 * @param <P1>  the type of the second parameter
 * @param <P2>  the type of the third parameter
 * @param <P3>  the type of the fourth parameter
 * @param <P4>  the type of the fifth parameter
 */
@FunctionalInterface
public interface Predicate5<P0, P1, P2, P3, P4> {

  /** Evaluates this predicate on the given arguments.
   * @param arg0  the first input argument
   * @param arg1  the second input argument
   * @param arg2  the third input argument
   * @param arg3  the fourth input argument
   * @param arg4  the fifth input argument
   * @return  {@code true} if the input arguments match the predicate, otherwise {@code false}
   */
  boolean test(P0 arg0, P1 arg1, P2 arg2, P3 arg3, P4 arg4);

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
  default @NotNull Predicate5<P0, P1, P2, P3, P4> and(
      final @NotNull Predicate5<? super P0, ? super P1, ? super P2, ? super P3, ? super P4> other) {
    // The && makes this short-circuit: other is called only after this has returned true. A null
    // other therefore goes unnoticed until this first yields true, and then the call throws
    // NullPointerException. All five arguments reach both predicates unchanged and in the same
    // order.
    return (arg0, arg1, arg2, arg3, arg4) -> test(arg0, arg1, arg2, arg3, arg4) && other.test(arg0, arg1, arg2, arg3, arg4);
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
  default @NotNull Predicate5<P0, P1, P2, P3, P4> or(
      final @NotNull Predicate5<? super P0, ? super P1, ? super P2, ? super P3, ? super P4> other) {
    // The || makes this short-circuit: other is called only when this returns false. A true result
    // from this is returned without touching other.
    return (arg0, arg1, arg2, arg3, arg4) -> test(arg0, arg1, arg2, arg3, arg4) || other.test(arg0, arg1, arg2, arg3, arg4);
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
  default @NotNull Predicate5<P0, P1, P2, P3, P4> xor(
      final @NotNull Predicate5<? super P0, ? super P1, ? super P2, ? super P3, ? super P4> other) {
    // XOR cannot short-circuit because its result depends on both values. The ^ operator evaluates
    // this first and other second, every time. Example: false ^ false gives false, and false ^
    // true gives true.
    return (arg0, arg1, arg2, arg3, arg4) -> test(arg0, arg1, arg2, arg3, arg4) ^ other.test(arg0, arg1, arg2, arg3, arg4);
  }

  /** Returns a predicate that represents the logical negation of this predicate.
   *
   * @return the logical negation of this predicate.
   */
  default @NotNull Predicate5<P0, P1, P2, P3, P4> negate() {
    // An anonymous class rather than a lambda, so that negate() can be overridden and undo the
    // negation.
    return new Predicate5<P0, P1, P2, P3, P4>() {
      @Override public boolean test(final P0 p0, final P1 p1, final P2 p2, final P3 p3, final P4 p4) {
        // Predicate5.this names the wrapped predicate. An unqualified test(...) would call this
        // wrapper again and recurse until the stack overflows.
        return !Predicate5.this.test(p0, p1, p2, p3, p4);
      }

      @NotNull @Override public Predicate5<P0, P1, P2, P3, P4> negate() {
        // A second negation returns the original predicate itself instead of wrapping twice, so
        // p.negate().negate() == p.
        return Predicate5.this;
      }
    };
  }

  /** Returns a predicate where the first parameter is already defined.
   * @param p0 the value of the first parameter
   * @return a predicate with the first parameter already defined
   */
  default @NotNull Predicate4<P1, P2, P3, P4> partial1(P0 p0) {
    // partialN counts from one while the type parameters start at P0, so partial1 fixes P0. The
    // lambda holds the reference p0 as passed, null included. A mutable object is seen in its
    // state at each later test call.
    return (arg1, arg2, arg3, arg4) -> test(p0, arg1, arg2, arg3, arg4);
  }

  /** Returns a predicate where the second parameter is already defined.
   * @param p1 the value of the second parameter
   * @return a predicate with the second parameter already defined
   */
  default @NotNull Predicate4<P0, P2, P3, P4> partial2(P1 p1) {
    // Example: partial2(x).test(a, c, d, e) calls test(a, x, c, d, e). The remaining arguments
    // keep their order.
    return (arg0, arg2, arg3, arg4) -> test(arg0, p1, arg2, arg3, arg4);
  }

  /** Returns a predicate where the third parameter is already defined.
   * @param p2 the value of the third parameter
   * @return a predicate with the third parameter already defined
   */
  default @NotNull Predicate4<P0, P1, P3, P4> partial3(P2 p2) {
    // Example: partial3(x).test(a, b, d, e) calls test(a, b, x, d, e).
    return (arg0, arg1, arg3, arg4) -> test(arg0, arg1, p2, arg3, arg4);
  }

  /** Returns a predicate where the fourth parameter is already defined.
   * @param p3 the value of the fourth parameter
   * @return a predicate with the fourth parameter already defined
   */
  default @NotNull Predicate4<P0, P1, P2, P4> partial4(P3 p3) {
    // Example: partial4(x).test(a, b, c, e) calls test(a, b, c, x, e).
    return (arg0, arg1, arg2, arg4) -> test(arg0, arg1, arg2, p3, arg4);
  }

  /** Returns a predicate where the fifth parameter is already defined.
   * @param p4 the value of the fifth parameter
   * @return a predicate with the fifth parameter already defined
   */
  default @NotNull Predicate4<P0, P1, P2, P3> partial5(P4 p4) {
    // The fixed value fills the last slot, and the first four arguments pass through unchanged.
    return (arg0, arg1, arg2, arg3) -> test(arg0, arg1, arg2, arg3, p4);
  }

  // ----- static utilities -----

  /** Returns a predicate that represents a {@code true} value.
   * @param <P0>  the first parameter
   * @param <P1>  the second parameter
   * @param <P2>  the third parameter
   * @param <P3>  the fourth parameter
   * @param <P4>  the fifth parameter
   * @return a predicate that represents the logical constant {@code true}
   */
  static @NotNull <P0, P1, P2, P3, P4> Predicate5<P0, P1, P2, P3, P4> alwaysTrue() {
    // Unchecked cast of a shared constant. Generic types are erased, so nothing is checked at run
    // time and no object is created per call. This only holds while the constant does not depend
    // on its argument types.
    return (Predicate5<P0, P1, P2, P3, P4>) Predicates.TRUE5;
  }

  /** Returns a predicate that represents a {@code false} value.
   * @param <P0>  the first parameter
   * @param <P1>  the second parameter
   * @param <P2>  the third parameter
   * @param <P3>  the fourth parameter
   * @param <P4>  the fifth parameter
   * @return a predicate that represents the logical constant {@code false}
   */
  static @NotNull <P0, P1, P2, P3, P4> Predicate5<P0, P1, P2, P3, P4> alwaysFalse() {
    // Same unchecked cast as in alwaysTrue, applied to the false constant.
    return (Predicate5<P0, P1, P2, P3, P4>) Predicates.FALSE5;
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
   * @param <T4>  the fifth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * AND of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3, T4> Predicate5<T0, T1, T2, T3, T4> and(
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> first,
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> second) {
    // Static interface methods are not inherited, so this is only called as Predicate5.and(a, b)
    // and does not clash with the default and(other). Neither argument is checked on composition;
    // a null one fails only when the composed test reaches it.
    return (arg0, arg1, arg2, arg3, arg4) -> first.test(arg0, arg1, arg2, arg3, arg4) && second.test(arg0, arg1, arg2, arg3, arg4);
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
   * @param <T4>  the fifth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * OR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3, T4> Predicate5<T0, T1, T2, T3, T4> or(
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> first,
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> second) {
    // second is called only when first has returned false.
    return (arg0, arg1, arg2, arg3, arg4) -> first.test(arg0, arg1, arg2, arg3, arg4) || second.test(arg0, arg1, arg2, arg3, arg4);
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
   * @param <T4>  the fifth parameter
   * @return  a composed predicate that represents the logical
   * XOR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <T0, T1, T2, T3, T4> Predicate5<T0, T1, T2, T3, T4> xor(
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> first,
      final @NotNull Predicate5<? super T0, ? super T1, ? super T2, ? super T3, ? super T4> second) {
    // Both predicates are always evaluated, first and then second.
    return (arg0, arg1, arg2, arg3, arg4) -> first.test(arg0, arg1, arg2, arg3, arg4) ^ second.test(arg0, arg1, arg2, arg3, arg4);
  }
}
