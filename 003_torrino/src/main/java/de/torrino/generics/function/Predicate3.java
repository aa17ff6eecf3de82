package de.torrino.generics.function;

/** This interface is a {@link java.util.function.Predicate} for three parameters.
 * @param <P0>  the type of the first parameter
 * @param <P1>  the type of the second parameter
 * @param <P2>  the type of the third parameter
 */
@FunctionalInterface
public interface Predicate3<P0, P1, P2> {

  /** Evaluates this predicate on the given arguments.
   * @param arg0  the first input argument
   * @param arg1  the second input argument
   * @param arg2  the third input argument
   * @return  {@code true} if the input arguments match the predicate, otherwise {@code false}
   */
  boolean test(P0 arg0, P1 arg1, P2 arg2);
}
