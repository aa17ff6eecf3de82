package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

/**
 * A small two-dimensional array of fixed {@code int} values.
 */
public class SmallTwoDimensionalIntArray implements TwoDimensionalIntReadAccess {
  private final int sizeX;
  private final int sizeY;
  @NotNull
  private final int[] values;

  /**
   * Create an array from values given line by line, with the X index running fastest:
   * the first {@code sizeX} values have Y index 0, the next {@code sizeX} values Y index 1, and so on.
   * @param sizeX size in X direction
   * @param values the values, a multiple of {@code sizeX}
   * @throws IllegalArgumentException if the number of values is no multiple of {@code sizeX}
   */
  public SmallTwoDimensionalIntArray(int sizeX, @NotNull int... values) {
    // The sizeX test comes first, so the modulo never divides by zero. No values with a positive
    // sizeX gives sizeY 0.
    if (sizeX <= 0 || values.length % sizeX != 0) {
      throw new IllegalArgumentException(String.format("%d values cannot be split into lines of %d!",
                                                       values.length, sizeX));
    }
    this.sizeX = sizeX;
    this.sizeY = values.length / sizeX;
    this.values = values;
  }

  @Override
  public int sizeX() {
    return sizeX;
  }

  @Override
  public int sizeY() {
    return sizeY;
  }

  @Override
  public int getValueAt(int x, int y) {
    if (x < 0 || x >= sizeX || y < 0 || y >= sizeY) {
      throw new IndexOutOfBoundsException(String.format("(%d, %d) outside %dx%d", x, y, sizeX, sizeY));
    }
    // Unlike TwoDimensionalArray, X runs fastest here: sizeX 3 with six values gives sizeY 2, and
    // (2, 1) is at 1 * 3 + 2 = 5.
    return values[y * sizeX + x];
  }
}
