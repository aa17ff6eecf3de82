package de.torrino.generics.function;

/** Function with three parameters.
 * @param <R>  the result type
 * @param <P0> the type of the first parameter
 * @param <P1> the type of the second parameter
 * @param <P2> the type of the third parameter
 */
@FunctionalInterface
public interface Function3<R, P0, P1, P2> {
  /** Applies this function.
   * @param arg0  the first argument
   * @param arg1  the second argument
   * @param arg2  the third argument
   * @return the function result
   */
  R apply(P0 arg0, P1 arg1, P2 arg2);
}
