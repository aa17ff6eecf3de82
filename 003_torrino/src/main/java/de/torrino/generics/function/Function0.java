package de.torrino.generics.function;

/** Function without parameters.
 * @param <R> the result type
 */
@FunctionalInterface
public interface Function0<R> {
  /** Applies this function.
   * @return the function result
   */
  R apply();
}
