package de.torrino.generics.function;

/** Function with five parameters.
 * @param <R>  the result type
 * @param <P0> the type of the first parameter
 * @param <P1> the type of the second parameter
 * @param <P2> the type of the third parameter
 * @param <P3> the type of the fourth parameter
 * @param <P4> the type of the fifth parameter
 */
@FunctionalInterface
public interface Function5<R, P0, P1, P2, P3, P4> {
  /** Applies this function.
   * @param arg0  the first argument
   * @param arg1  the second argument
   * @param arg2  the third argument
   * @param arg3  the fourth argument
   * @param arg4  the fifth argument
   * @return the function result
   */
  R apply(P0 arg0, P1 arg1, P2 arg2, P3 arg3, P4 arg4);
}
