package de.torrino.generics.function;

import de.torrino.annotation.NotNull;

import java.util.function.BiPredicate;

/** This interface is a {@link java.util.function.Predicate} for two parameters.
 * @param <P0>  the type of the first parameter
 * @param <P1>  the type of the second parameter
 */
@FunctionalInterface
public interface Predicate2<P0, P1> extends BiPredicate<P0, P1> {

  /** Returns a predicate which is {@code true} if both arguments are the same object.
   * @param <T>  the parameter type
   * @return a predicate comparing for identity
   */
  @SuppressWarnings("unchecked")
  static @NotNull <T> Predicate2<T, T> areIdentical() {
    // One shared instance fits every type, since == works on any objects; equal but distinct
    // objects give false.
    return (Predicate2<T, T>) Predicates.IDENTICAL;
  }
}
