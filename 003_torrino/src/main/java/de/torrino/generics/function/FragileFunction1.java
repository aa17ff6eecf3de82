package de.torrino.generics.function;

/** Function with one parameter which may throw a checked exception.
 * @param <R> the result type
 * @param <P> the parameter type
 * @param <E> the type of exception thrown
 */
@FunctionalInterface
public interface FragileFunction1<R, P, E extends Exception> {
  /** Applies this function.
   * @param arg the argument
   * @return the function result
   * @throws E on errors
   */
  R apply(P arg) throws E;
}
