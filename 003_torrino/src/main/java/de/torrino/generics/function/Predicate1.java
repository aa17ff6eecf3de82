package de.torrino.generics.function;

import de.torrino.annotation.NotNull;

import java.util.function.Predicate;

/** This interface is a {@link Predicate} for one parameter.
 * @param <P>  the type of the parameter
 */
@FunctionalInterface
public interface Predicate1<P> extends Predicate<P> {

  /** Returns a predicate that represents a {@code true} value.
   * @param <P>  the parameter type
   * @return a predicate that represents the logical constant {@code true}
   */
  @SuppressWarnings("unchecked")
  static @NotNull <P> Predicate1<P> alwaysTrue() {
    // The unchecked cast is sound because the shared constant never reads its argument, so one
    // instance serves every parameter type.
    return (Predicate1<P>) Predicates.TRUE1;
  }

  /** Returns a predicate that represents a {@code false} value.
   * @param <P>  the parameter type
   * @return a predicate that represents the logical constant {@code false}
   */
  @SuppressWarnings("unchecked")
  static @NotNull <P> Predicate1<P> alwaysFalse() {
    // Same shared instance for every type, as in alwaysTrue().
    return (Predicate1<P>) Predicates.FALSE1;
  }
}
