package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

/**
 * Read and write access to a two-dimensional array of elements.
 * @param <T> the element type
 */
public interface TwoDimensionalAccess<T> extends TwoDimensionalReadAccess<T> {

  /**
   * Set the element at the given position.
   * @param value new element
   * @param x index in X direction
   * @param y index in Y direction
   * @throws IndexOutOfBoundsException if the position is outside
   */
  void setElementAt(T value, int x, int y);

  /**
   * Set the element at the given indexes.
   * @param value new element
   * @param indices the index in X direction, followed by the index in Y direction
   * @throws IllegalArgumentException if not exactly two indexes are given
   */
  default void setElement(T value, @NotNull int... indices) {
    // Only the count is checked here; the index range is checked by setElementAt.
    if (indices.length != 2) {
      throw new IllegalArgumentException("Need 2 indexes, but got " + indices.length + "!");
    }
    setElementAt(value, indices[0], indices[1]);
  }

  /**
   * Create an empty array of size 0x0.
   * @param <E> the element type
   * @return empty array
   */
  @NotNull
  static <E> TwoDimensionalAccess<E> empty() {
    // Equality compares sizes, so this 0x0 array differs from zeroX with a positive sizeY.
    return new TwoDimensionalArray<>(0, 0);
  }

  /**
   * Create an array without elements which has size 0 in X direction,
   * but keeps its size in Y direction.
   * @param sizeY size in Y direction
   * @param <E> the element type
   * @return array of size 0 x sizeY
   */
  @NotNull
  static <E> TwoDimensionalAccess<E> zeroX(int sizeY) {
    // Sizes count for equality, so zeroX(3) and zeroX(5) are not equal though both hold no
    // elements.
    return new TwoDimensionalArray<>(0, sizeY);
  }

  /**
   * Create an array where every element is set to the given value.
   * @param value value of all elements
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @param <E> the element type
   * @return new array
   */
  @NotNull
  static <E> TwoDimensionalAccess<E> createConstant(E value, int sizeX, int sizeY) {
    final TwoDimensionalArray<E> result = new TwoDimensionalArray<>(sizeX, sizeY);
    // Every position gets the same value object, so a change inside that object shows at all
    // positions.
    result.setAll(index -> value);
    return result;
  }

  /**
   * Create an array where every element is {@code null}.
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @param <E> the element type
   * @return new array
   */
  @NotNull
  static <E> TwoDimensionalAccess<E> createNulled(int sizeX, int sizeY) {
    // Relies on a new TwoDimensionalArray being filled with null. A negative size throws
    // IllegalArgumentException.
    return new TwoDimensionalArray<>(sizeX, sizeY);
  }
}
