package de.torrino.generics.function;

import java.util.function.Function;

/** Function with one parameter.
 * <p>Note the order of the type parameters: the result type comes first.</p>
 * @param <R>  the result type
 * @param <P>  the parameter type
 */
@FunctionalInterface
public interface Function1<R, P> extends Function<P, R> {
  /** Applies this function.
   * @param arg  the argument
   * @return the function result
   */
  @Override
  R apply(P arg);
}
