package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.HashCoder;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;

import java.util.Locale;

/**
 * A point with floating point coordinates.
 * The coordinates are normalized to <i>w</i> = 1.
 *
 * @see Coordinates3D
 */
public interface IPoint3D extends Coordinates3D, Copyable<IPoint3D> {
  /**
   * Shared origin point. Its coordinates never change, so getCopy() can return the instance
   * itself.
   */
  IPoint3D ZERO = new AbstractBase() {
    private static final long serialVersionUID = -6769536166655219135L;

    @Override
    public double getZ() {
      return 0;
    }

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    @NotNull
    public IVector3D asVector3D() {
      return IVector3D.ZERO;
    }

    @Override
    @NotNull
    public IPoint2D as2D() {
      return IPoint2D.ZERO;
    }

    @Override
    public boolean isSane() {
      return true;
    }

    @Override
    @NotNull
    public IPoint3D getCopy() {
      return this;
    }

    /** Deserialization: replace this class with the singleton instance. */
    Object readResolve() {
      return ZERO;
    }
  };

  /**
   * Only the accessors and conversions are overridden. plus() and minus() fall back to the
   * defaults and return new points with NaN coordinates, not this instance.
   */
  IPoint3D INVALID = new AbstractBase() {
    private static final long serialVersionUID = 8034749847484777753L;

    @Override
    public double getZ() {
      return Double.NaN;
    }

    @Override
    public double getX() {
      return Double.NaN;
    }

    @Override
    public double getY() {
      return Double.NaN;
    }

    @Override
    @NotNull
    public IVector3D asVector3D() {
      return IVector3D.INVALID;
    }

    @Override
    @NotNull
    public IPoint2D as2D() {
      return IPoint2D.INVALID;
    }

    @Override
    public boolean isSane() {
      return false;
    }

    @Override
    @NotNull
    public IPoint3D getCopy() {
      return this;
    }

    /** Deserialization: replace this class with the singleton instance. */
    Object readResolve() {
      return INVALID;
    }
  };

  Function1<IPoint3D,IPoint3D> COPIER = Types.getCopier(IPoint3D.class);

  HashCoder<IPoint3D> HASH_CODER = new HashCoder<>(
      Coordinates3D::hash,
      (p1, p2) -> Coordinates3D.equals(p1, p2),
      COPIER
  );

  /**
   * Delegates to plus(double, double, double), so an implementation that overrides only that
   * method changes both overloads.
   */
  @NotNull
  default IPoint3D plus(@NotNull IVector3D delta) {
    return plus(delta.getX(), delta.getY(), delta.getZ());
  }

  @NotNull
  default IPoint3D plus(double dx, double dy, double dz) {
    return new ImmutablePoint3D(getX() + dx, getY() + dy, getZ() + dz);
  }

  @NotNull
  default IPoint3D minus(@NotNull IVector3D delta) {
    return minus(delta.getX(), delta.getY(), delta.getZ());
  }

  @NotNull
  default IPoint3D minus(double dx, double dy, double dz) {
    return new ImmutablePoint3D(getX() - dx, getY() - dy, getZ() - dz);
  }

  /**
   * Difference vector from p to this point. Example: (4,5,6) minus (1,1,1) gives (3,4,5).
   */
  @NotNull
  default IVector3D minus(@NotNull IPoint3D p) {
    return new ImmutableVector3D(getX() - p.getX(), getY() - p.getY(), getZ() - p.getZ());
  }

  @NotNull
  default IPoint3D getTransformed(@NotNull Transformation3D t) {
    return t.mult(this);
  }

  /**
   * Only W is fixed: it is always 1 because the coordinates are normalized.
   */
  @Override
  default double get(@NotNull Coordinate coord) {
    switch (coord) {
      case X: return getX();
      case Y: return getY();
      case Z: return getZ();
      case W: return 1.0;
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /**
   * Produces an immutable copy of this point.
   * If {@code this} is immutable, then {@link #getCopy()} can return exactly this point
   * @return immutable copy of this point
   */
  @Override
  @NotNull
  default IPoint3D getCopy() {
    // Always allocates a new point. Immutable implementations override this to return themselves.
    return new ImmutablePoint3D(this);
  }

  @NotNull
  default IVector3D asVector3D() {
    // Live view of this point. asPoint3D() returns the original, so converting back keeps
    // identity.
    return new IVector3D.AbstractBase() {
      private static final long serialVersionUID = -6829456446354590898L;

      @Override
      public double getX() {
        return IPoint3D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint3D.this.getY();
      }

      @Override
      public double getZ() {
        return IPoint3D.this.getZ();
      }

      @NotNull
      @Override
      public IPoint3D asPoint3D() {
        return IPoint3D.this;
      }
    };
  }

  @NotNull
  default IPoint2D as2D() {
    // Drops z. This is a live view, so x and y follow later changes to this point.
    return new IPoint2D.AbstractBase() {
      private static final long serialVersionUID = -6349593323783183733L;

      @Override
      public double getX() {
        return IPoint3D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint3D.this.getY();
      }
    };
  }

  /** @return distance between this point and {@code p} */
  default double distanceTo(@NotNull IPoint3D p) {
    return IVector3D.length(getX() - p.getX(), getY() - p.getY(), getZ() - p.getZ());
  }

  /** @return squared distance between this point and {@code p} */
  default double squaredDistanceTo(@NotNull IPoint3D p) {
    return IVector3D.lengthSquared(getX() - p.getX(), getY() - p.getY(), getZ() - p.getZ());
  }

  /** @return distance between this point and {@code p} */
  default double distTo(@NotNull IPoint3D p) {
    return distanceTo(p);
  }

  /** @return a point with this point's y and z, and the given x */
  @NotNull
  default IPoint3D withX(double x) {
    return new ImmutablePoint3D(x, getY(), getZ());
  }

  /** @return a live, read-only view of this point */
  @NotNull
  default IPoint3D view() {
    return new AbstractBase() {
      private static final long serialVersionUID = 5183364710384528393L;

      @Override
      public double getX() {
        return IPoint3D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint3D.this.getY();
      }

      @Override
      public double getZ() {
        return IPoint3D.this.getZ();
      }
    };
  }

  /** @return an immutable point with the given coordinates */
  @NotNull
  static IPoint3D view(double x, double y, double z) {
    return new ImmutablePoint3D(x, y, z);
  }

  /** @return a live, read-only view of {@code c} as a point */
  @NotNull
  static IPoint3D view(@NotNull Coordinates c) {
    return new AbstractBase() {
      private static final long serialVersionUID = -2340851190532117816L;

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
    };
  }

  /** @return a new point with each coordinate as the maximum of {@code a} and {@code b} */
  @NotNull
  static IPoint3D max(@NotNull IPoint3D a, @NotNull IPoint3D b) {
    // Works per component, so the result can differ from both inputs. A NaN coordinate makes that
    // component NaN.
    return new ImmutablePoint3D(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
  }

  /** @return a new point with each coordinate as the minimum of {@code a} and {@code b} */
  @NotNull
  static IPoint3D min(@NotNull IPoint3D a, @NotNull IPoint3D b) {
    return new ImmutablePoint3D(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
  }

  /** @return a new point with the mean of {@code first} and {@code others} */
  @NotNull
  static IPoint3D centroid(@NotNull IPoint3D first, @NotNull IPoint3D... others) {
    final int length = others.length;
    // With no further points the result is a copy of first, and no division happens.
    if (length == 0) return first.getCopy();
    // Sum first, then scale once. Example: (0,0,0) and (2,4,6) give the sum (2,4,6) and weight
    // 1/2, so the result is (1,2,3).
    final double weight = 1.0 / (length + 1);
    double x = first.getX();
    double y = first.getY();
    double z = first.getZ();
    for (IPoint3D p:others) {
      x += p.getX();
      y += p.getY();
      z += p.getZ();
    }
    return new ImmutablePoint3D(weight * x, weight * y, weight * z);
  }

  //
  // equals/hashCode/toString
  //

  static boolean equals(@NotNull IPoint3D p, @Nullable Object o) {
    // Double.compare() treats NaN as equal to NaN but 0.0 as different from -0.0.
    if (p == o) {
      return true;
    }
    if (!(o instanceof IPoint3D)) {
      return false;
    }
    final IPoint3D other = (IPoint3D)o;
    return Double.compare(p.getX(), other.getX()) == 0
        && Double.compare(p.getY(), other.getY()) == 0
        && Double.compare(p.getZ(), other.getZ()) == 0;
  }

  @NotNull
  static String toString(@NotNull IPoint3D p) {
    // Locale.US keeps '.' as the decimal separator whatever the default locale is.
    return String.format(Locale.US, "[%f,%f,%f]", p.getX(), p.getY(), p.getZ());
  }

  /** Base class with standard methods, including {@code toString} */
  abstract class AbstractBase implements IPoint3D, java.io.Serializable {
    private static final long serialVersionUID = -1903232979780986811L;

    @Override
    public boolean equals(Object o) {
      return IPoint3D.equals(this, o);
    }

    @Override
    public int hashCode() {
      return Coordinates3D.hash(this);
    }

    @Override
    public String toString() {
      return IPoint3D.toString(this);
    }
  }
}
