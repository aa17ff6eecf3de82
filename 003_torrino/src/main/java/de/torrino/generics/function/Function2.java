package de.torrino.generics.function;

import java.util.function.BiFunction;

/** Function with two parameters.
 * @param <R>  the result type
 * @param <P0> the type of the first parameter
 * @param <P1> the type of the second parameter
 */
@FunctionalInterface
public interface Function2<R, P0, P1> extends BiFunction<P0, P1, R> {
  /** Applies this function.
   * @param arg0  the first argument
   * @param arg1  the second argument
   * @return the function result
   */
  @Override
  R apply(P0 arg0, P1 arg1);
}
