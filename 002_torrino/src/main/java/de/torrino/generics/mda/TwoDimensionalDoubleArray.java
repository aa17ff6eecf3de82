package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

/**
 * A two-dimensional array of {@code double} values with fixed size.
 * <p>
 * The values are kept in one array where the Y index runs fastest,
 * so value {@code (x, y)} is stored at {@code x * sizeY + y}.
 * New arrays are filled with {@code 0.0}.
 */
public class TwoDimensionalDoubleArray
        extends TwoDimensionalReadAccess.Base<Double>
        implements TwoDimensionalDoubleAccess {
  private final int sizeX;
  private final int sizeY;
  /**
   * Package-private; SmallTwoDimensionalDoubleArray moves whole lines in it directly, which relies
   * on the Y-fastest layout.
   */
  @NotNull
  final double[] values;

  /**
   * Create an array with all values set to {@code 0.0}.
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @throws IllegalArgumentException if a size is negative
   */
  public TwoDimensionalDoubleArray(int sizeX, int sizeY) {
    if (sizeX < 0 || sizeY < 0) {
      throw new IllegalArgumentException(String.format("Negative size %dx%d!", sizeX, sizeY));
    }
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    // Java fills the new array with 0.0.
    values = new double[sizeX * sizeY];
  }

  @Override
  public int sizeX() {
    return sizeX;
  }

  @Override
  public int sizeY() {
    return sizeY;
  }

  /**
   * Get the position of a value in the internal array.
   * @param x index in X direction
   * @param y index in Y direction
   * @return internal position
   */
  int position(int x, int y) {
    if (x < 0 || x >= sizeX || y < 0 || y >= sizeY) {
      throw new IndexOutOfBoundsException(String.format("(%d, %d) outside %dx%d", x, y, sizeX, sizeY));
    }
    // E.g. sizeY 3: (2, 1) is at 2 * 3 + 1 = 7.
    return x * sizeY + y;
  }

  @Override
  public double getValueAt(int x, int y) {
    return values[position(x, y)];
  }

  @Override
  public void setValueAt(double value, int x, int y) {
    values[position(x, y)] = value;
  }
}
