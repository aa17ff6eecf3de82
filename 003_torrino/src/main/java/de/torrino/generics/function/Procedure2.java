package de.torrino.generics.function;

/** Procedure (function without result) with two parameters.
 * @param <P0> the type of the first parameter
 * @param <P1> the type of the second parameter
 */
@FunctionalInterface
public interface Procedure2<P0, P1> {
  /** Applies this procedure.
   * @param arg0  the first argument
   * @param arg1  the second argument
   */
  void apply(P0 arg0, P1 arg1);
}
