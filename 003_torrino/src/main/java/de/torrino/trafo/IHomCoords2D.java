package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.math.MathUtil;

import java.util.Locale;
import java.util.Objects;

/**
 * A homogeneous coordinate.
 */
@SuppressWarnings("NullableProblems")
public interface IHomCoords2D extends Coordinates, Copyable<IHomCoords2D> {
  double getX();

  double getY();

  double getW();

  @Override
  default double get(@NotNull Coordinate coordinate) {
    switch (coordinate) {
      case X:
        return getX();
      case Y:
        return getY();
      // A 2D coordinate is read as lying in the z = 0 plane.
      case Z:
        return 0;
      case W:
        return getW();
      default:
        throw new IllegalArgumentException("Unexpected coordinate " + coordinate);
    }
  }

  @Override
  @NotNull
  default IHomCoords2D getCopy() {
    return new ImmutableHomCoords2D(this);
  }

  /** @return a live, read-only view of these coordinates */
  @NotNull
  default IHomCoords2D view() {
    return new AbstractBase() {
      private static final long serialVersionUID = 2958418707216046346L;

      @Override
      public double getX() {
        return IHomCoords2D.this.getX();
      }

      @Override
      public double getY() {
        return IHomCoords2D.this.getY();
      }

      @Override
      public double getW() {
        return IHomCoords2D.this.getW();
      }
    };
  }

  /** @return a live, read-only view of {@code c} as these coordinates */
  @NotNull
  static IHomCoords2D view(@NotNull Coordinates c) {
    return new AbstractBase() {
      private static final long serialVersionUID = -4178009953126493513L;

      @Override
      public double getX() {
        return c.get(Coordinate.X);
      }

      @Override
      public double getY() {
        return c.get(Coordinate.Y);
      }

      @Override
      public double getW() {
        return c.get(Coordinate.W);
      }
    };
  }

  /**
   * Get, if this is a vector or a point.
   * <p>
   * The zero point replaces the origin, as the origin is not invariant under transformations.
   *
   * @return true, if this represents a point vector (w = 0), false if it's a point (w != 0)
   */
  default boolean isVector() {
    // This is an exact comparison, so w values close to 0 still count as points.
    return getW() == 0;
  }

  /**
   * Add (sum) homogeneous coordinates.
   *
   * @param other the coordinates to add
   * @return the sum
   */
  @NotNull
  default IHomCoords2D plus(@NotNull IHomCoords2D other) {
    return new ImmutableHomCoords2D(getX() + other.getX(), getY() + other.getY(), getW() + other.getW());
  }

  /**
   * Subtract homogeneous coordinates.
   *
   * @param other the coordinates to subtract
   * @return the difference
   */
  @NotNull
  default IHomCoords2D minus(@NotNull IHomCoords2D other) {
    return new ImmutableHomCoords2D(getX() - other.getX(), getY() - other.getY(), getW() - other.getW());
  }

  /**
   * Multiply all homogeneous coordinates by a custom factor.
   *
   * @param factor the multiplication factor
   * @return the multiplied coordinate
   */
  @NotNull
  default IHomCoords2D mult(double factor) {
    // A factor of 1 skips the arithmetic, and getCopy() may return this very instance for
    // immutable constants.
    return factor == 1 ? getCopy() : new ImmutableHomCoords2D(factor * getX(), factor * getY(), factor * getW());
  }

  /**
   * Returns the canonized or normalized representation of this homogeneous coordinate.
   * <p>
   * If the coordinate is a vector, it returns a homogeneous coordinate with w == 0 with length 1.
   * If it is a point (i.e. w != 0) it returns a homogeneous coordinate with  w == 1.
   *
   * @return the canonized homogeneous coordinate
   */
  @NotNull
  default IHomCoords2D getCanonized() {
    if (isVector()) {
      // For example, the vector (3,4|0) has length 5 and is canonized to (0.6,0.8|0).
      double len = IVector2D.length(getX(), getY());
      return (len == 1) ? getCopy() : mult(1 / len);
    } else {
      // For example, the point (2,4|2) is canonized to (1,2|1).
      return mult(1 / getW());
    }
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @NotNull
  default IPoint2D toPoint2D() {
    double w = getW();
    if (w == 0) {
      // A vector has no position, so it yields the INVALID constant.
      return IPoint2D.INVALID;
    } else {
      double s = 1 / w;
      return new ImmutablePoint2D(s * getX(), s * getY());
    }
  }

  @NotNull
  default IVector2D toVector2D() {
    return isVector() ? new ImmutableVector2D(getX(), getY()) : IVector2D.INVALID;
  }

  /**
   * Transform to 3D homogeneous coordinate by z = 0
   *
   * @return the 3D homogeneous coordinate with z = 0
   */
  @NotNull
  default IHomCoords3D as3D() {
    return as3D(0);
  }

  /**
   * Unlike the 3D isSane(), w = 0 is allowed here, so vectors can be sane.
   */
  default boolean isSane() {
    return MathUtil.isSane(getX()) && MathUtil.isSane(getY()) && MathUtil.isSane(getW());
  }

  /**
   * Promote this homogenerous 2D coordinate to a 3D coordinate with the given z.
   *
   * @param z the z-coordinate for the 3D homogeneous coordinate
   * @return this homogeneous 2D coordinate transformed as 3D homogeneous coordinate.
   */
  @NotNull
  default IHomCoords3D as3D(double z) {
    // The returned object reads through to this coordinate on every call, so later changes to a
    // mutable source show up in it. Only z is fixed at creation.
    return new IHomCoords3D.AbstractBase() {
      private static final long serialVersionUID = 3878025142335612575L;

      @Override
      public double getW() {
        return IHomCoords2D.this.getW();
      }

      @Override
      public double getZ() {
        return z;
      }

      @Override
      public double getX() {
        return IHomCoords2D.this.getX();
      }

      @Override
      public double getY() {
        return IHomCoords2D.this.getY();
      }

      @Override
      @NotNull
      public IHomCoords2D as2D() {
        // Going back to 2D returns the wrapped instance itself rather than another wrapper.
        return IHomCoords2D.this;
      }

      @Override
      public boolean equals(Object o) {
        return Coordinates4D.equals(this, o);
      }

      @Override
      public int hashCode() {
        return Coordinates4D.hash(this);
      }
    };
  }

  IHomCoords2D ZERO_POINT = new AbstractBase() {
    private static final long serialVersionUID = -7501204771225370517L;
    // The hash is fixed because the values never change. It equals what IHomCoords2D.hash() gives
    // for (0,0|1), so it stays consistent with equals().
    final int hash = Objects.hash(0.0, 0.0, 1.0);

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    public double getW() {
      return 1;
    }

    @Override
    public boolean isVector() {
      return false;
    }

    @Override
    @NotNull
    public IHomCoords2D getCopy() {
      // The constant is immutable, so it serves as its own copy.
      return this;
    }

    @Override
    @NotNull
    public IHomCoords2D getCanonized() {
      return this;
    }

    @Override
    public int hashCode() {
      return hash;
    }

    // Deserialization maps back to the single constant, so identity checks against ZERO_POINT keep
    // working.
    Object readResolve() { return ZERO_POINT; }
  };

  IHomCoords2D ZERO_VECTOR = new AbstractBase() {
    private static final long serialVersionUID = -6512618569544294184L;
    final int hash = Objects.hash(0.0, 0.0, 0.0);

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    public double getW() {
      return 0;
    }

    @Override
    public boolean isVector() {
      return true;
    }

    @Override
    @NotNull
    public IHomCoords2D getCopy() {
      return this;
    }

    @Override
    @NotNull
    public IHomCoords2D getCanonized() {
      // A zero vector has no length to normalize by, so it returns itself instead of dividing by
      // zero.
      return this;
    }

    @Override
    public int hashCode() {
      return hash;
    }

    // Keeps ZERO_VECTOR a single instance after deserialization.
    Object readResolve() { return ZERO_VECTOR; }
  };

  /**
   * Base class giving value-based equals(), hashCode() and toString() to IHomCoords2D
   * implementations.
   */
  abstract class AbstractBase implements IHomCoords2D, java.io.Serializable {
    private static final long serialVersionUID = -1903232979780986811L;

    @Override
    public boolean equals(Object o) {
      return IHomCoords2D.equals(this, o);
    }

    @Override
    public int hashCode() {
      return IHomCoords2D.hash(this);
    }

    @Override
    public String toString() {
      return IHomCoords2D.toString(this);
    }
  }

  static boolean equals(@NotNull IHomCoords2D hc, @Nullable Object o) {
    if (hc == o) return true;
    if (!(o instanceof IHomCoords2D)) return false;
    IHomCoords2D that = (IHomCoords2D) o;
    // Raw components are compared, so (1,1|1) and (2,2|2) are unequal although they are the same
    // point. Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
    return Double.compare(hc.getX(), that.getX()) == 0 &&
            Double.compare(hc.getY(), that.getY()) == 0 &&
            Double.compare(hc.getW(), that.getW()) == 0;
  }

  static int hash(@NotNull IHomCoords2D hc) {
    return Objects.hash(hc.getX(), hc.getY(), hc.getW());
  }

  @NotNull
  static String toString(@NotNull IHomCoords2D hc) {
    // Locale.US keeps the decimal point a '.', and %f prints six decimals, for example
    // "[1.000000,2.000000|1.000000]".
    return String.format(Locale.US,"[%f,%f|%f]", hc.getX(), hc.getY(), hc.getW());
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param x      the control point's x coordinate
   * @param y      the control point's y coordinate
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords2D fromWeightedControlPoint(double x, double y, double weight) {
    // The coordinates are premultiplied by the weight, so dividing by w gives the control point
    // back. For example, (1,2) with weight 3 gives (3,6|3), and weight 0 gives a zero vector.
    return new ImmutableHomCoords2D(weight * x, weight * y, weight);
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param cp     the control point
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords2D fromWeightedControlPoint(@NotNull Coordinates2D cp, double weight) {
    return fromWeightedControlPoint(cp.getX(), cp.getY(), weight);
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param cp     the control point
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords2D fromWeightedControlPoint(@NotNull Coordinates cp, double weight) {
    // Only X and Y are read, and any other coordinate of cp is ignored.
    return fromWeightedControlPoint(cp.get(Coordinate.X), cp.get(Coordinate.Y), weight);
  }
}
