package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

import java.util.function.DoubleUnaryOperator;

/**
 * Read and write access to a one-dimensional array of {@code double} values.
 */
public interface OneDimensionalDoubleAccess {

  /**
   * Get the number of values.
   * @return number of values
   */
  int size();

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  double getValueAt(int index);

  /**
   * Set the value at the given index.
   * @param value new value
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  void setValueAt(double value, int index);

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   * @see #getValueAt(int)
   */
  default double get(int index) {
    // Only a shorter name; implementations supply getValueAt, and this forwards to it.
    return getValueAt(index);
  }

  /**
   * Change all values.
   * @param operator gets an old value and returns the new one
   */
  default void changeAllValues(@NotNull DoubleUnaryOperator operator) {
    // Works in index order and writes each value before reading the next; if the operator throws,
    // the earlier values stay changed.
    for (int i = 0;  i < size();  ++i) {
      setValueAt(operator.applyAsDouble(getValueAt(i)), i);
    }
  }
}
