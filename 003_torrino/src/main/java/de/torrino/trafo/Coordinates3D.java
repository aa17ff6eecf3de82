package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.UniformMatcher;
import de.torrino.math.MathUtil;

import java.util.Objects;

/**
 * Coordinates with x, y and z.
 */
public interface Coordinates3D extends Coordinates2D {
  /** Coordinates with NaN values. */
  Coordinates3D INVALID_3D = new Coordinates3D() {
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
    public double get(@NotNull Coordinate coord) {
      // NaN for every coordinate, W included.
      return Double.NaN;
    }
  };

  /** Compares x, y and z. */
  UniformMatcher<Coordinates3D> MATCHER3D = (a, b) -> a == null ? b == null : b != null && equals(a, b);

  double getZ();

  @Override
  default boolean isSane() {
    return MathUtil.isSane(getX()) && MathUtil.isSane(getY()) && MathUtil.isSane(getZ());
  }

  @NotNull
  @Override
  default Coordinates3D asCoordinates3D() {
    return this;
  }

  static int hash(@NotNull Coordinates3D c) {
    // Uses the same Double semantics as equals, so NaN values hash alike and 0.0 and -0.0 hash
    // apart.
    return Objects.hash(c.getX(), c.getY(), c.getZ());
  }

  /**
   * Compare x, y and z of 3D coordinates with another object.
   * Double.compare() is used, so NaN equals NaN, but 0.0 differs from -0.0.
   */
  static boolean equals(@NotNull Coordinates3D c, @Nullable Object o) {
    if (c == o) {
      return true;
    }
    // Coordinates4D instances pass this check as well, and their w is not compared.
    if (!(o instanceof Coordinates3D)) {
      return false;
    }
    final Coordinates3D other = (Coordinates3D)o;
    return Double.compare(c.getX(), other.getX()) == 0
        && Double.compare(c.getY(), other.getY()) == 0
        && Double.compare(c.getZ(), other.getZ()) == 0;
  }
}
