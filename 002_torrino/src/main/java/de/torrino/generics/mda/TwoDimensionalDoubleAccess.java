package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

import java.util.function.DoubleUnaryOperator;

/**
 * Read and write access to a two-dimensional array of {@code double} values.
 */
public interface TwoDimensionalDoubleAccess extends TwoDimensionalDoubleReadAccess {

  /**
   * Set the value at the given position.
   * @param value new value
   * @param x index in X direction
   * @param y index in Y direction
   * @throws IndexOutOfBoundsException if the position is outside
   */
  void setValueAt(double value, int x, int y);

  /**
   * Change the value at the given position.
   * @param operator gets the old value and returns the new one
   * @param x index in X direction
   * @param y index in Y direction
   * @throws IndexOutOfBoundsException if the position is outside
   */
  default void changeValueAt(@NotNull DoubleUnaryOperator operator, int x, int y) {
    // getValueAt runs first, so an invalid position throws before the operator is called.
    setValueAt(operator.applyAsDouble(getValueAt(x, y)), x, y);
  }
}
