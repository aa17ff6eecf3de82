package de.torrino.generics.mda;

/**
 * Read access to a two-dimensional array of {@code double} values.
 * @see TwoDimensionalDoubleAccess
 */
public interface TwoDimensionalDoubleReadAccess extends TwoDimensionalReadAccess<Double> {

  /**
   * Get the value at the given position.
   * @param x index in X direction
   * @param y index in Y direction
   * @return value at the given position
   * @throws IndexOutOfBoundsException if the position is outside
   */
  double getValueAt(int x, int y);

  @Override
  default Double getElementAt(int x, int y) {
    // Boxes the value, so Base.equals compares with Double.equals: NaN matches NaN, but 0.0
    // differs from -0.0.
    return getValueAt(x, y);
  }
}
