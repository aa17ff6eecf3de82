package de.torrino.generics.mda;

/**
 * Read access to a two-dimensional array of {@code int} values.
 */
public interface TwoDimensionalIntReadAccess {

  /**
   * Get the size in X direction (dimension 0).
   * @return size in X direction
   */
  int sizeX();

  /**
   * Get the size in Y direction (dimension 1).
   * @return size in Y direction
   */
  int sizeY();

  /**
   * Get the value at the given position.
   * @param x index in X direction
   * @param y index in Y direction
   * @return value at the given position
   * @throws IndexOutOfBoundsException if the position is outside
   */
  int getValueAt(int x, int y);
}
