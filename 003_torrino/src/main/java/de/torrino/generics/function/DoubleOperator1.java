package de.torrino.generics.function;

import java.util.function.DoubleUnaryOperator;

/** Operator on one primitive double value.
 */
@FunctionalInterface
public interface DoubleOperator1 extends DoubleUnaryOperator {
  /** Applies this operator.
   * @param arg  the argument
   * @return the result
   */
  double apply(double arg);

  /**
   * Lets this operator be used wherever a JDK DoubleUnaryOperator is expected.
   */
  @Override
  default double applyAsDouble(double operand) {
    return apply(operand);
  }
}
