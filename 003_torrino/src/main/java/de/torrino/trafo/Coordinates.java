package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * Access to coordinate values by {@link Coordinate}.
 */
public interface Coordinates {
  /**
   * Get a coordinate value.
   *
   * @param coord coordinate, one of X, Y, Z, W
   * @return coordinate value
   * @throws IllegalArgumentException if {@code coord} is invalid
   */
  double get(@NotNull Coordinate coord);
}
