package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.UniformMatcher;

import java.util.Locale;
import java.util.Objects;

/**
 * A homogeneous coordinate.
 */
@SuppressWarnings("NullableProblems")
public interface IHomCoords3D extends Coordinates4D, Copyable<IHomCoords3D> {
  /**
   * Add 3D homogeneous coordinates.
   *
   * @param other the coordinates to add
   * @return the sum
   */
  @NotNull
  default IHomCoords3D plus(@NotNull IHomCoords3D other) {
    // w is summed too: point plus point doubles w, and point plus vector keeps it.
    return new ImmutableHomCoords3D(getX() + other.getX(), getY() + other.getY(), getZ() + other.getZ(), getW() + other.getW());
  }

  @NotNull
  default IHomCoords3D minus(@NotNull IHomCoords3D other) {
    return new ImmutableHomCoords3D(getX() - other.getX(), getY() - other.getY(), getZ() - other.getZ(), getW() - other.getW());
  }

  @NotNull
  default IHomCoords3D mult(double factor) {
    // A factor of 1 skips the arithmetic and returns getCopy().
    return factor == 1 ? getCopy() : new ImmutableHomCoords3D(factor * getX(), factor * getY(), factor * getZ(), factor * getW());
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
  default IHomCoords3D getCanonized() {
    if (isVector()) {
      // For example, the vector (0,0,2|0) has length 2 and is canonized to (0,0,1|0).
      double len = IVector3D.length(getX(), getY(), getZ());
      return (len == 1) ? getCopy() : mult(1 / len);
    } else {
      // For example, the point (2,4,6|2) is canonized to (1,2,3|1).
      return mult(1 / getW());
    }
  }

  @NotNull
  default IHomCoords3D getCopy() {
    return new ImmutableHomCoords3D(this);
  }

  /** @return a live, read-only view of these coordinates */
  @NotNull
  default IHomCoords3D view() {
    return new AbstractBase() {
      private static final long serialVersionUID = -8533380734329981484L;

      @Override
      public double getX() {
        return IHomCoords3D.this.getX();
      }

      @Override
      public double getY() {
        return IHomCoords3D.this.getY();
      }

      @Override
      public double getZ() {
        return IHomCoords3D.this.getZ();
      }

      @Override
      public double getW() {
        return IHomCoords3D.this.getW();
      }
    };
  }

  /** @return a live, read-only view of {@code c} as these coordinates */
  @NotNull
  static IHomCoords3D view(@NotNull Coordinates c) {
    return new AbstractBase() {
      private static final long serialVersionUID = 6290816214187540329L;

      @Override
      public double getX() {
        return c.get(Coordinate.X);
      }

      @Override
      public double getY() {
        return c.get(Coordinate.Y);
      }

      @Override
      public double getZ() {
        return c.get(Coordinate.Z);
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
    // This is an exact comparison, so only w == 0 counts as a vector.
    return getW() == 0;
  }

  /**
   * Convert to 3D point. The point may be invalid. Check {@link #isVector()} first.
   *
   * @return the point
   */
  @NotNull
  default IPoint3D toPoint3D() {
    double w = getW();
    if (w == 0) {
      return IPoint3D.INVALID;
    }
    // Divide once and multiply three times. (2,4,6|2) gives (1,2,3).
    double s = 1 / w;
    return new ImmutablePoint3D(s * getX(), s * getY(), s * getZ());
  }

  @NotNull
  default IVector3D toVector3D() {
    return isVector() ? new ImmutableVector3D(getX(), getY(), getZ()) : IVector3D.INVALID;
  }

  /**
   * An UniformMatcher for 3D coordinates. All vectors are offsets according their x/y/z-values and all points have equal x/y/z-values, when divided by w.
   * <p>
   * Note: Planar projection is projection to W=1
   */
  UniformMatcher<IHomCoords3D> MATCHER_PROJECTED3D = (one, another) -> {
    // Two nulls match, and null never matches a non-null value.
    if (one == null) {
      return another == null;
    } else if (another == null) {
      return false;
    }
    // A vector never matches a point. Points are compared after dividing by w, so (2,4,6|2)
    // matches (1,2,3|1).
    if (one.isVector()) {
      return another.isVector() && MATCHER3D.areEqual(one.toVector3D(), another.toVector3D());
    } else {
      return !another.isVector() && MATCHER3D.areEqual(one.toPoint3D(), another.toPoint3D());
    }
  };

  @NotNull
  default IHomCoords2D as2D() {
    // The returned view drops z and reads through to this coordinate on every call.
    return new IHomCoords2D.AbstractBase() {
      private static final long serialVersionUID = -6563584513433786050L;

      @Override
      public double getX() {
        return IHomCoords3D.this.getX();
      }

      @Override
      public double getY() {
        return IHomCoords3D.this.getY();
      }

      @Override
      public double getW() {
        return IHomCoords3D.this.getW();
      }
    };
  }

  IHomCoords3D ZERO_POINT = new AbstractBase() {
    private static final long serialVersionUID = -5945841554326499637L;
    // The hash is fixed because the values never change.
    final int hash = Objects.hash(0.0, 0.0, 0.0, 1.0);

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    public double getZ() {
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
    public IHomCoords3D getCopy() {
      return this;
    }

    @Override
    @NotNull
    public IHomCoords3D getCanonized() {
      // The constant already has w = 1.
      return this;
    }

    @Override
    public int hashCode() {
      return hash;
    }

    // Keeps ZERO_POINT a single instance after deserialization.
    Object readResolve() { return ZERO_POINT; }
  };

  IHomCoords3D ZERO_VECTOR = new AbstractBase() {
    private static final long serialVersionUID = -4102689058803645203L;
    final int hash = Objects.hash(0.0, 0.0, 0.0, 0.0);

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    public double getZ() {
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
    public IHomCoords3D getCopy() {
      return this;
    }

    @Override
    @NotNull
    public IHomCoords3D getCanonized() {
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


  abstract class AbstractBase implements IHomCoords3D, java.io.Serializable {
    private static final long serialVersionUID = -1903232979780986811L;

    @Override
    public boolean equals(Object o) {
      return IHomCoords3D.equals(this, o);
    }

    @Override
    public int hashCode() {
      return Coordinates4D.hash(this);
    }

    @Override
    public String toString() {
      return IHomCoords3D.toString(this);
    }
  }

  static boolean equals(@NotNull IHomCoords3D hc, @Nullable Object o) {
    if (hc == o) return true;
    if (!(o instanceof IHomCoords3D)) return false;
    IHomCoords3D that = (IHomCoords3D) o;
    // Raw components are compared, so (1,2,3|1) and (2,4,6|2) differ here, whereas
    // MATCHER_PROJECTED3D treats them as equal.
    return Double.compare(hc.getX(), that.getX()) == 0 &&
            Double.compare(hc.getY(), that.getY()) == 0 &&
            Double.compare(hc.getZ(), that.getZ()) == 0 &&
            Double.compare(hc.getW(), that.getW()) == 0;
  }

  @NotNull
  static String toString(@NotNull IHomCoords3D hc) {
    // Locale.US keeps the decimal point a '.' whatever the default locale is.
    return String.format(Locale.US, "[%f,%f,%f|%f]", hc.getX(), hc.getY(), hc.getZ(), hc.getW());
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param x      the control point's x coordinate
   * @param y      the control point's y coordinate
   * @param z      the control point's z coordinate
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords3D fromWeightedControlPoint(double x, double y, double z, double weight) {
    // The coordinates are premultiplied by the weight. For example, (1,2,3) with weight 2 gives
    // (2,4,6|2), and dividing by w gives the control point back.
    return new ImmutableHomCoords3D(weight * x, weight * y, weight * z, weight);
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param cp     the control point
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords3D fromWeightedControlPoint(@NotNull Coordinates3D cp, double weight) {
    return fromWeightedControlPoint(cp.getX(), cp.getY(), cp.getZ(), weight);
  }

  /**
   * Convert a control point from a NURBS curve to a homogeneous coordinate.
   *
   * @param cp     the control point
   * @param weight the 'w' weighting coordinate
   * @return the transformed homogeneous coordinate
   */
  @NotNull
  static IHomCoords3D fromWeightedControlPoint(@NotNull Coordinates cp, double weight) {
    // Only X, Y and Z are read, and any W of cp is replaced by weight.
    return fromWeightedControlPoint(cp.get(Coordinate.X), cp.get(Coordinate.Y), cp.get(Coordinate.Z), weight);
  }
}
