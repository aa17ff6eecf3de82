package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.UniformMatcher;
import de.torrino.math.MathUtil;

import java.util.Objects;

/**
 * Coordinates with x and y.
 */
public interface Coordinates2D extends Coordinates {
  /** The coordinates handled by 2D coordinates. */
  Indexable<Coordinate> COORDINATES = Coordinate.COORDS_2D;

  /** Coordinates with NaN values. */
  Coordinates2D INVALID_2D = new Coordinates2D() {
    @Override
    public double getX() {
      return Double.NaN;
    }

    @Override
    public double getY() {
      return Double.NaN;
    }

    @Override
    public double get(@NotNull Coordinate coord) {
      // Every coordinate, Z and W included, is NaN, so 3D and 4D views of this object stay NaN.
      return Double.NaN;
    }
  };

  /** Compares x and y. */
  UniformMatcher<Coordinates2D> MATCHER2D = (a, b) -> a == null ? b == null : b != null && equals(a, b);

  double getX();

  double getY();

  /**
   * Are all coordinates valid numbers (neither NaN nor infinite)?
   * @return {@code true} if x and y are sane
   */
  default boolean isSane() {
    return MathUtil.isSane(getX()) && MathUtil.isSane(getY());
  }

  @NotNull
  default Coordinates2D asCoordinates2D() {
    return this;
  }

  /** @return a view of these coordinates as 3D coordinates, with z taken from {@link #get(Coordinate)} */
  @NotNull
  default Coordinates3D asCoordinates3D() {
    // The view reads through on every call, so later changes to mutable coordinates show up in it.
    return new Coordinates3D() {
      @Override
      public double getX() {
        return Coordinates2D.this.getX();
      }

      @Override
      public double getY() {
        return Coordinates2D.this.getY();
      }

      @Override
      public double getZ() {
        // z comes from get(Z), so the 2D implementation decides what z the view shows, or throws.
        return Coordinates2D.this.get(Coordinate.Z);
      }

      @Override
      public double get(@NotNull Coordinate coord) {
        return Coordinates2D.this.get(coord);
      }
    };
  }

  /** @return a view of these coordinates as 4D coordinates, with z and w taken from {@link #get(Coordinate)} */
  @NotNull
  default Coordinates4D asCoordinates4D() {
    return new Coordinates4D() {
      @Override
      public double getX() {
        return Coordinates2D.this.getX();
      }

      @Override
      public double getY() {
        return Coordinates2D.this.getY();
      }

      @Override
      public double getZ() {
        return Coordinates2D.this.get(Coordinate.Z);
      }

      @Override
      public double getW() {
        // w comes from get(W) as well, so a 2D point and a 2D vector give different views here.
        return Coordinates2D.this.get(Coordinate.W);
      }

      @Override
      public double get(@NotNull Coordinate coord) {
        return Coordinates2D.this.get(coord);
      }
    };
  }

  static int hash(@NotNull Coordinates2D c) {
    // Objects.hash boxes the doubles and uses Double.hashCode, which agrees with the
    // Double.compare test in equals.
    return Objects.hash(c.getX(), c.getY());
  }

  /**
   * Compare x and y of 2D coordinates with another object.
   * Double.compare() is used, so NaN equals NaN, but 0.0 differs from -0.0.
   */
  static boolean equals(@NotNull Coordinates2D c, @Nullable Object o) {
    if (c == o) {
      return true;
    }
    // Only x and y are compared, so any subtype with equal x and y passes, whatever its z or w.
    if (!(o instanceof Coordinates2D)) {
      return false;
    }
    final Coordinates2D other = (Coordinates2D)o;
    return Double.compare(c.getX(), other.getX()) == 0
        && Double.compare(c.getY(), other.getY()) == 0;
  }
}
