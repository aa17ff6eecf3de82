package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

/**
 * The coordinates of (homogeneous) points and vectors.
 */
public enum Coordinate {
  /**
   * Declaration order fixes the ordinals 0 to 3 that fromOrdinal relies on, so reordering changes
   * what callers get.
   */
  X, Y, Z, W;

  /** The coordinates of a 2D point or vector. */
  public static final Indexable<Coordinate> COORDS_2D = Indexable.viewArray(X, Y);
  /** The coordinates of a 3D point or vector. */
  public static final Indexable<Coordinate> COORDS_3D = Indexable.viewArray(X, Y, Z);
  /** The coordinates of 2D homogeneous coordinates. */
  public static final Indexable<Coordinate> HOM_COORDS_2D = Indexable.viewArray(X, Y, W);
  /** The coordinates of 3D homogeneous coordinates. */
  public static final Indexable<Coordinate> HOM_COORDS_3D = Indexable.viewArray(X, Y, Z, W);

  /**
   * values() returns a new array on every call, so it is cached once for fromOrdinal.
   */
  private static final Coordinate[] VALUES = values();

  /**
   * Get the coordinate with the given ordinal.
   * @param ordinal ordinal, 0 for X to 3 for W
   * @return coordinate
   * @throws IllegalArgumentException if {@code ordinal} is out of range
   */
  @NotNull
  public static Coordinate fromOrdinal(int ordinal) {
    if (ordinal < 0 || ordinal >= VALUES.length) {
      throw new IllegalArgumentException("No coordinate with ordinal " + ordinal);
    }
    return VALUES[ordinal];
  }
}
