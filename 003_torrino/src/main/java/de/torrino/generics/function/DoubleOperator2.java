package de.torrino.generics.function;

import java.util.function.DoubleBinaryOperator;

/** Operator on two primitive double values.
 */
@FunctionalInterface
public interface DoubleOperator2 extends DoubleBinaryOperator {
  /** Applies this operator.
   * @param arg0  the first argument
   * @param arg1  the second argument
   * @return the result
   */
  double apply(double arg0, double arg1);

  /**
   * Lets this operator be used wherever a JDK DoubleBinaryOperator is expected, same argument
   * order.
   */
  @Override
  default double applyAsDouble(double left, double right) {
    return apply(left, right);
  }
}
