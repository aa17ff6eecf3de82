package de.torrino.generics.function;

/** Function without parameters which may throw a checked exception.
 * @param <R> the result type
 * @param <E> the type of exception thrown
 */
@FunctionalInterface
public interface FragileFunction0<R, E extends Exception> {
  /** Applies this function.
   * @return the function result
   * @throws E on errors
   */
  R apply() throws E;
}
