package de.torrino.generics.function;

/** Procedure (function without result) with one parameter.
 * @param <P> the parameter type
 */
@FunctionalInterface
public interface Procedure1<P> {
  /** Applies this procedure.
   * @param arg  the argument
   */
  void apply(P arg);
}
