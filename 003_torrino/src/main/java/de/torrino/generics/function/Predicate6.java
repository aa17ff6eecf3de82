package de.torrino.generics.function;

import de.torrino.annotation.NotNull;

/** This interface is a {@link Predicate} for six parameters.
 * @param <P1>  the type of the first parameter
 * @param <P2>  the type of the second parameter
 * @param <P3>  the type of the third parameter
 * @param <P4>  the type of the fourth parameter
 * @param <P5>  the type of the fifth parameter
 * @param <P6>  the type of the sixth parameter
 */
@FunctionalInterface
public interface Predicate6<P1, P2, P3, P4, P5, P6> {

  /** Evaluates this predicate on the given arguments.
   * @param arg1  the first input argument
   * @param arg2  the second input argument
   * @param arg3  the third input argument
   * @param arg4  the fourth input argument
   * @param arg5  the fifth input argument
   * @param arg6  the sixth input argument
   * @return  {@code true} if the input arguments match the predicate, otherwise {@code false}
   */
  boolean test(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5, P6 arg6);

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
  default @NotNull Predicate6<P1, P2, P3, P4, P5, P6> and(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> other) {
    // The && makes this short-circuit: other is called only after this has returned true. A null
    // other is therefore not noticed until this first yields true, and then the call throws
    // NullPointerException. Both predicates receive the six arguments unchanged and in the same
    // order.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> test(arg1, arg2, arg3, arg4, arg5, arg6) && other.test(arg1, arg2, arg3, arg4, arg5, arg6);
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
  default @NotNull Predicate6<P1, P2, P3, P4, P5, P6> or(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> other) {
    // The || makes this short-circuit: other is called only when this returns false. A true result
    // from this is returned at once, so any side effects of other are skipped.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> test(arg1, arg2, arg3, arg4, arg5, arg6) || other.test(arg1, arg2, arg3, arg4, arg5, arg6);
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
  default @NotNull Predicate6<P1, P2, P3, P4, P5, P6> xor(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> other) {
    // XOR needs both results, so ^ evaluates this first and other second on every call, and the
    // side effects of both always happen. Example: true ^ true gives false, and true ^ false gives
    // true.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> test(arg1, arg2, arg3, arg4, arg5, arg6) ^ other.test(arg1, arg2, arg3, arg4, arg5, arg6);
  }

  /** Returns a predicate that represents the logical negation of this predicate.
   *
   * @return the logical negation of this predicate.
   */
  default @NotNull Predicate6<P1, P2, P3, P4, P5, P6> negate() {
    // An anonymous class instead of a lambda, so that negate() can be overridden to undo the
    // negation.
    return new Predicate6<P1, P2, P3, P4, P5, P6>() {
      @Override public boolean test(final P1 p1, final P2 p2, final P3 p3, final P4 p4, final P5 p5, final P6 p6) {
        // Predicate6.this names the wrapped predicate. An unqualified test(...) would call this
        // wrapper again and recurse until the stack overflows.
        return !Predicate6.this.test(p1, p2, p3, p4, p5, p6);
      }

      @NotNull @Override public Predicate6<P1, P2, P3, P4, P5, P6> negate() {
        // A second negation returns the original predicate rather than a wrapper around a wrapper,
        // so p.negate().negate() == p.
        return Predicate6.this;
      }
    };
  }

  /** Returns a predicate where the first parameter is already defined.
   * @param p1 the value of the first parameter
   * @return a predicate with the first parameter already defined
   */
  default @NotNull Predicate5<P2, P3, P4, P5, P6> partial1(P1 p1) {
    // Here the type parameters start at P1, so partialN fixes PN. In Predicate4 and Predicate5 it
    // fixes P(N-1). The lambda keeps the reference p1 as passed, null included. A mutable object
    // is seen in its state at each test call.
    return (arg2, arg3, arg4, arg5, arg6) -> test(p1, arg2, arg3, arg4, arg5, arg6);
  }

  /** Returns a predicate where the second parameter is already defined.
   * @param p2 the value of the second parameter
   * @return a predicate with the second parameter already defined
   */
  default @NotNull Predicate5<P1, P3, P4, P5, P6> partial2(P2 p2) {
    // Example: partial2(x).test(a, c, d, e, f) calls test(a, x, c, d, e, f). The other arguments
    // keep their relative order.
    return (arg1, arg3, arg4, arg5, arg6) -> test(arg1, p2, arg3, arg4, arg5, arg6);
  }

  /** Returns a predicate where the third parameter is already defined.
   * @param p3 the value of the third parameter
   * @return a predicate with the third parameter already defined
   */
  default @NotNull Predicate5<P1, P2, P4, P5, P6> partial3(P3 p3) {
    // Example: partial3(x).test(a, b, d, e, f) calls test(a, b, x, d, e, f).
    return (arg1, arg2, arg4, arg5, arg6) -> test(arg1, arg2, p3, arg4, arg5, arg6);
  }

  /** Returns a predicate where the fourth parameter is already defined.
   * @param p4 the value of the fourth parameter
   * @return a predicate with the fourth parameter already defined
   */
  default @NotNull Predicate5<P1, P2, P3, P5, P6> partial4(P4 p4) {
    // Example: partial4(x).test(a, b, c, e, f) calls test(a, b, c, x, e, f).
    return (arg1, arg2, arg3, arg5, arg6) -> test(arg1, arg2, arg3, p4, arg5, arg6);
  }

  /** Returns a predicate where the fifth parameter is already defined.
   * @param p5 the value of the fifth parameter
   * @return a predicate with the fifth parameter already defined
   */
  default @NotNull Predicate5<P1, P2, P3, P4, P6> partial5(P5 p5) {
    // Example: partial5(x).test(a, b, c, d, f) calls test(a, b, c, d, x, f).
    return (arg1, arg2, arg3, arg4, arg6) -> test(arg1, arg2, arg3, arg4, p5, arg6);
  }

  /** Returns a predicate where the sixth parameter is already defined.
   * @param p6 the value of the sixth parameter
   * @return a predicate with the sixth parameter already defined
   */
  default @NotNull Predicate5<P1, P2, P3, P4, P5> partial6(P6 p6) {
    // The fixed value fills the last slot, and the first five arguments pass through unchanged.
    return (arg1, arg2, arg3, arg4, arg5) -> test(arg1, arg2, arg3, arg4, arg5, p6);
  }

  // ----- static utilities -----

  /** Returns a predicate that represents a {@code true} value.
   * @param <P1>  the first parameter
   * @param <P2>  the second parameter
   * @param <P3>  the third parameter
   * @param <P4>  the fourth parameter
   * @param <P5>  the fifth parameter
   * @param <P6>  the sixth parameter
   * @return a predicate that represents the logical constant {@code true}
   */
  static @NotNull <P1, P2, P3, P4, P5, P6> Predicate6<P1, P2, P3, P4, P5, P6> alwaysTrue() {
    // Unchecked cast of a shared constant. With erasure nothing is checked at run time and no
    // object is created per call. This only holds while the constant does not depend on its
    // argument types.
    return (Predicate6<P1, P2, P3, P4, P5, P6>) Predicates.TRUE6;
  }

  /** Returns a predicate that represents a {@code false} value.
   * @param <P1>  the first parameter
   * @param <P2>  the second parameter
   * @param <P3>  the third parameter
   * @param <P4>  the fourth parameter
   * @param <P5>  the fifth parameter
   * @param <P6>  the sixth parameter
   * @return a predicate that represents the logical constant {@code false}
   */
  static @NotNull <P1, P2, P3, P4, P5, P6> Predicate6<P1, P2, P3, P4, P5, P6> alwaysFalse() {
    // Same unchecked cast as in alwaysTrue, applied to the false constant.
    return (Predicate6<P1, P2, P3, P4, P5, P6>) Predicates.FALSE6;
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
   * @param <P1>  the first parameter
   * @param <P2>  the second parameter
   * @param <P3>  the third parameter
   * @param <P4>  the fourth parameter
   * @param <P5>  the fifth parameter
   * @param <P6>  the sixth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * AND of the {@code first} and the {@code second} predicate
   */
  static @NotNull <P1, P2, P3, P4, P5, P6> Predicate6<P1, P2, P3, P4, P5, P6> and(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> first,
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> second) {
    // Static interface methods are not inherited, so this is only reachable as Predicate6.and(a,
    // b) and does not clash with the default and(other). Neither argument is checked when
    // composing; a null one fails only when the composed test reaches it, and second only after
    // first returned true.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> first.test(arg1, arg2, arg3, arg4, arg5, arg6) && second.test(arg1, arg2, arg3, arg4, arg5, arg6);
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
   * @param <P1>  the first parameter
   * @param <P2>  the second parameter
   * @param <P3>  the third parameter
   * @param <P4>  the fourth parameter
   * @param <P5>  the fifth parameter
   * @param <P6>  the sixth parameter
   * @return  a composed predicate that represents the short-circuiting logical
   * OR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <P1, P2, P3, P4, P5, P6> Predicate6<P1, P2, P3, P4, P5, P6> or(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> first,
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> second) {
    // second runs only when first has returned false; otherwise true is returned at once.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> first.test(arg1, arg2, arg3, arg4, arg5, arg6) || second.test(arg1, arg2, arg3, arg4, arg5, arg6);
  }

  /** Returns a composed predicate that represents a logical XOR of two predicates.
   * <p>
   * Any exceptions thrown during evaluation of either predicate are relayed
   * to the caller.</p>
   *
   * @param first  the first predicate
   * @param second   a predicate that will be logically-XORed with the first
   *                 predicate
   * @param <P1>  the first parameter
   * @param <P2>  the second parameter
   * @param <P3>  the third parameter
   * @param <P4>  the fourth parameter
   * @param <P5>  the fifth parameter
   * @param <P6>  the sixth parameter
   * @return  a composed predicate that represents the logical
   * XOR of the {@code first} and the {@code second} predicate
   */
  static @NotNull <P1, P2, P3, P4, P5, P6> Predicate6<P1, P2, P3, P4, P5, P6> xor(
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> first,
      final @NotNull Predicate6<? super P1, ? super P2, ? super P3, ? super P4, ? super P5, ? super P6> second) {
    // No short-circuit: first and then second are evaluated on every call.
    return (arg1, arg2, arg3, arg4, arg5, arg6) -> first.test(arg1, arg2, arg3, arg4, arg5, arg6) ^ second.test(arg1, arg2, arg3, arg4, arg5, arg6);
  }
}
