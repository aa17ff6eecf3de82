package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

/**
 * A two-dimensional array of {@code double} values used as a small matrix,
 * with X as the line index and Y as the column index.
 */
public class SmallTwoDimensionalDoubleArray extends TwoDimensionalDoubleArray {

  /**
   * Create an array with all values set to {@code 0.0}.
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @throws IllegalArgumentException if a size is negative
   */
  public SmallTwoDimensionalDoubleArray(int sizeX, int sizeY) {
    super(sizeX, sizeY);
  }

  /**
   * Create a copy of the given array.
   * @param source array to copy
   */
  public SmallTwoDimensionalDoubleArray(@NotNull TwoDimensionalDoubleReadAccess source) {
    // The this call rejects negative sizes and fills with 0.0 before the values are copied.
    this(source.sizeX(), source.sizeY());
    for (int x = 0;  x < sizeX();  ++x) {
      for (int y = 0;  y < sizeY();  ++y) {
        setValueAt(source.getValueAt(x, y), x, y);
      }
    }
  }

  /**
   * Create a unity matrix.
   * @param size size in X and Y direction
   * @return square array with {@code 1.0} on the diagonal and {@code 0.0} elsewhere
   */
  @NotNull
  public static SmallTwoDimensionalDoubleArray unitySquare(int size) {
    // Size 0 gives an empty array; a negative size throws IllegalArgumentException.
    final SmallTwoDimensionalDoubleArray result = new SmallTwoDimensionalDoubleArray(size, size);
    for (int i = 0;  i < size;  ++i) {
      result.setValueAt(1.0, i, i);
    }
    return result;
  }

  /**
   * Reverse the order in X direction, so line {@code x} becomes line {@code sizeX() - 1 - x}.
   */
  public void invertX() {
    final int sizeY = sizeY();
    final double[] swap = new double[sizeY];
    // With Y running fastest, a line is the block of sizeY values at x * sizeY, so whole blocks
    // are swapped through the buffer. For sizeX 3 and sizeY 2, positions 0..1 swap with 4..5; the
    // middle line stays.
    for (int low = 0, high = sizeX() - 1;  low < high;  ++low, --high) {
      System.arraycopy(values, low * sizeY, swap, 0, sizeY);
      System.arraycopy(values, high * sizeY, values, low * sizeY, sizeY);
      System.arraycopy(swap, 0, values, high * sizeY, sizeY);
    }
  }

  /**
   * Get the line with the given X index.
   * Changes of the line change this array.
   * @param x index in X direction
   * @return line of size {@link #sizeY()}, indexed by Y
   */
  @NotNull
  public OneDimensionalDoubleAccess subAtX(int x) {
    // X is checked when the view is made; Y is checked on each access by the outer getValueAt or
    // setValueAt.
    if (x < 0 || x >= sizeX()) {
      throw new IndexOutOfBoundsException(String.format("x=%d outside %dx%d", x, sizeX(), sizeY()));
    }
    return new OneDimensionalDoubleAccess() {
      @Override
      public int size() {
        return sizeY();
      }

      @Override
      public double getValueAt(int index) {
        return SmallTwoDimensionalDoubleArray.this.getValueAt(x, index);
      }

      @Override
      public void setValueAt(double value, int index) {
        SmallTwoDimensionalDoubleArray.this.setValueAt(value, x, index);
      }
    };
  }
}
