/*
 * Extends 3D coordinates with the homogeneous w, and routes the generic get(Coordinate) to the
 * four getters so implementations only supply getX to getW. isSane, hash and equals each cover all
 * four values. asCoordinates4D returns the object itself instead of wrapping it. INVALID_4D
 * answers NaN everywhere, including through get, so it is never sane and, since Double.compare
 * treats NaN as equal to NaN, it equals any other all-NaN 4D coordinates.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.math.MathUtil;

import java.util.Objects;

/**
 * Coordinates with x, y, z and w.
 */
public interface Coordinates4D extends Coordinates3D {
  /** Coordinates with NaN values. */
  Coordinates4D INVALID_4D = new Coordinates4D() {
    @Override
    public double getX() {
      return Double.NaN;
    }

    @Override
    public double getY() {
      return Double.NaN;
    }

    @Override
    public double getZ() {
      return Double.NaN;
    }

    @Override
    public double getW() {
      return Double.NaN;
    }

    @Override
    public double get(@NotNull Coordinate coord) {
      return Double.NaN;
    }
  };

  double getW();

  @Override
  default double get(@NotNull Coordinate coord) {
    // The default branch is only reached if Coordinate gains a constant; a null coord already
    // fails at the switch with a NullPointerException.
    switch (coord) {
      case X: return getX();
      case Y: return getY();
      case Z: return getZ();
      case W: return getW();
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  @Override
  default boolean isSane() {
    return MathUtil.isSane(getX()) && MathUtil.isSane(getY()) && MathUtil.isSane(getZ()) && MathUtil.isSane(getW());
  }

  @NotNull
  @Override
  default Coordinates4D asCoordinates4D() {
    return this;
  }

  static int hash(@NotNull Coordinates4D c) {
    return Objects.hash(c.getX(), c.getY(), c.getZ(), c.getW());
  }

  /**
   * Compare x, y, z and w of 4D coordinates with another object.
   * Double.compare() is used, so NaN equals NaN, but 0.0 differs from -0.0.
   */
  static boolean equals(@NotNull Coordinates4D c, @Nullable Object o) {
    if (c == o) {
      return true;
    }
    // A null o fails instanceof and gives false, and so does a 3D object with matching x, y and z
    // that is not 4D.
    if (!(o instanceof Coordinates4D)) {
      return false;
    }
    final Coordinates4D other = (Coordinates4D)o;
    return Double.compare(c.getX(), other.getX()) == 0
        && Double.compare(c.getY(), other.getY()) == 0
        && Double.compare(c.getZ(), other.getZ()) == 0
        && Double.compare(c.getW(), other.getW()) == 0;
  }
}
