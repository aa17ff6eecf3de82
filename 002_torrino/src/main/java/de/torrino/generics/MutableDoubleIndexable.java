package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Arrays;
import java.util.function.IntToDoubleFunction;

/**
 * Indexable of primitive double values with a fixed size whose values can be replaced.
 */
public interface MutableDoubleIndexable extends DoubleIndexable {
  /**
   * Set the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @param value new value
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  void set(int index, double value);

  /**
   * Set each value from a function of its index.
   * @param valueProvider provider of the value for a given index
   */
  default void fillFrom(@NotNull IntToDoubleFunction valueProvider) {
    // The provider is called once for each index, in ascending order.
    for (int i = 0;  i < size();  ++i) {
      set(i, valueProvider.applyAsDouble(i));
    }
  }

  /**
   * Get a mutable view of a part of this indexable.
   * Negative indexes count from the end, so {@code -1} is the index of the last value.
   * @param fromIndex first index of the part (included)
   * @param toIndex   last index of the part (excluded)
   * @return mutable view of the part, setting its values changes this indexable
   */
  @NotNull
  default MutableDoubleIndexable sybSet(int fromIndex, int toIndex) {
    // Negative indexes count from the end. On ten values, sybSet(-3, 10) covers indexes 7 to 9 and
    // sybSet(2, -1) covers 2 to 8. A toIndex of 0 means index 0, so the last value is reached only
    // by passing size().
    final int start = fromIndex < 0 ? size() + fromIndex : fromIndex;
    final int end = toIndex < 0 ? size() + toIndex : toIndex;
    // Start and end are resolved once here. Later size changes of this indexable do not move the
    // part.
    if (start < 0  ||  end > size()  ||  start > end) {
      throw new IndexOutOfBoundsException("Invalid range from " + fromIndex + " to " + toIndex);
    }
    return new Base() {
      @Override
      public double get(int index) {
        checkIndex(index);
        return MutableDoubleIndexable.this.get(start + index);
      }

      @Override
      public void set(int index, double value) {
        checkIndex(index);
        MutableDoubleIndexable.this.set(start + index, value);
      }

      // Needed because start + index can be a valid index of this indexable even when it lies
      // outside the part.
      private void checkIndex(int index) {
        if (index < 0  ||  index >= end - start) {
          throw new IndexOutOfBoundsException("No such element: " + index);
        }
      }

      @Override
      public int size() {
        return end - start;
      }
    };
  }

  /**
   * Abstract base class for mutable indexables with value semantics for
   * {@link #equals(Object)} and {@link #hashCode()}.
   */
  abstract class Base extends DoubleIndexable.Base implements MutableDoubleIndexable {
  }

  /**
   * View an array as a mutable indexable.
   * Changes of the array show through, and setting values changes the array.
   * @param array array to view
   * @return mutable indexable view
   */
  @NotNull
  static Base viewArray(@NotNull double... array) {
    // The array is not copied. Its own bounds check supplies the IndexOutOfBoundsException.
    return new Base() {
      @Override
      public double get(int index) {
        return array[index];
      }

      @Override
      public void set(int index, double value) {
        array[index] = value;
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }

  /**
   * Create a mutable indexable where all values are initialized with the same value.
   * @param size  number of values
   * @param value initial value
   * @return mutable indexable
   */
  @NotNull
  static Base init(int size, double value) {
    // A negative size throws NegativeArraySizeException here.
    final double[] array = new double[size];
    Arrays.fill(array, value);
    return viewArray(array);
  }

  /**
   * Create a mutable indexable from a copy of the values of a double indexable.
   * @param values values
   * @return mutable indexable
   */
  @NotNull
  static Base fromDoubleIndexable(@NotNull DoubleIndexable values) {
    return viewArray(values.toArray());
  }
}
