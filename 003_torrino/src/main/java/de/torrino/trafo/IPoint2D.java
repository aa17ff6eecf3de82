package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.HashCoder;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;

import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Locale;
import java.util.Objects;

/**
 * A point with floating point coordinates.
 * The coordinates are normalized: <i>w</i> = 1.
 *
 * @see Coordinates2D
 */
public interface IPoint2D extends Coordinates2D, Copyable<IPoint2D> {

  /**
   * Shared origin point. Its coordinates never change, so getCopy() can return the instance
   * itself.
   */
  IPoint2D ZERO = new AbstractBase() {
    private static final long serialVersionUID = -6459610469337806729L;

    // The coordinates are constant, so the hash is computed once here instead of on every call.
    private final int hash = Objects.hash(getX(), getY());

    @Override
    public double getX() {
      return 0;
    }

    @Override
    public double getY() {
      return 0;
    }

    @Override
    public double get(@NotNull Coordinate coord) {
      return coord == Coordinate.W ? 1.0 : 0.0;
    }

    @Override
    @NotNull
    public IPoint2D getCopy() {
      return this;
    }

    @Override
    @NotNull
    public IVector2D asVector2D() {
      return IVector2D.ZERO;
    }

    @Override
    @NotNull
    public IPoint3D as3D() {
      return IPoint3D.ZERO;
    }

    @Override
    public boolean isSane() {
      return true;
    }

    @Override
    public int hashCode() {
      return this.hash;
    }

    /** Deserialization: replace this class with the singleton instance. */
    Object readResolve() {
      return ZERO;
    }
  };

  /** Points with NaN coordinates. */
  IPoint2D INVALID = new AbstractBase() {
    private static final long serialVersionUID = -8876022135622403316L;

    // Double.compare() in equals() treats NaN as equal to NaN, so this point equals itself and
    // keeps a stable hash.
    private final int hash = Objects.hash(getX(), getY());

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
    public IPoint2D plus(@NotNull IVector2D delta) {
      return INVALID;
    }

    @Override
    @NotNull
    public IPoint2D plus(double dx, double dy) {
      return INVALID;
    }

    @Override
    @NotNull
    public IPoint2D minus(@NotNull IVector2D delta) {
      return INVALID;
    }

    @Override
    @NotNull
    public IPoint2D minus(double dx, double dy) {
      return INVALID;
    }

    @Override
    @NotNull
    public IVector2D minus(@NotNull IPoint2D p) {
      return IVector2D.INVALID;
    }

    @Override
    @NotNull
    public IPoint2D getTransformed(@NotNull Transformation2D t) {
      return INVALID;
    }

    @Override
    public double get(@NotNull Coordinate coord) {
      return Double.NaN;
    }

    @Override
    @NotNull
    public IPoint2D getCopy() {
      return this;
    }

    @Override
    @NotNull
    public IVector2D asVector2D() {
      return IVector2D.INVALID;
    }

    @Override
    @NotNull
    public IPoint3D as3D() {
      return IPoint3D.INVALID;
    }

    @Override
    public boolean isSane() {
      return false;
    }

    @Override
    public int hashCode() {
      return this.hash;
    }

    /** Deserialization: replace this class with the singleton instance. */
    Object readResolve() {
      return INVALID;
    }
  };

  Function1<IPoint2D,IPoint2D> COPIER = Types.getCopier(IPoint2D.class);

  HashCoder<IPoint2D> HASH_CODER = new HashCoder<>(
      Coordinates2D::hash,
      (p1, p2) -> Coordinates2D.equals(p1, p2),
      COPIER
  );

  /**
   * Delegates to plus(double, double), so an implementation that overrides only that method
   * changes both overloads.
   */
  @NotNull
  default IPoint2D plus(@NotNull IVector2D delta) {
    return plus(delta.getX(), delta.getY());
  }

  @NotNull
  default IPoint2D plus(double dx, double dy) {
    return new ImmutablePoint2D(getX() + dx, getY() + dy);
  }

  /**
   * Delegates to minus(double, double) in the same way as plus(IVector2D).
   */
  @NotNull
  default IPoint2D minus(@NotNull IVector2D delta) {
    return minus(delta.getX(), delta.getY());
  }

  @NotNull
  default IPoint2D minus(double dx, double dy) {
    return new ImmutablePoint2D(getX() - dx, getY() - dy);
  }

  /**
   * Difference vector from p to this point. Example: (3,5) minus (1,2) gives (2,3).
   */
  @NotNull
  default IVector2D minus(@NotNull IPoint2D p) {
    return new ImmutableVector2D(getX() - p.getX(), getY() - p.getY());
  }

  @NotNull
  default java.awt.geom.Point2D toAwtPoint() {
    return new java.awt.geom.Point2D.Double(getX(), getY());
  }

  @NotNull
  default IPoint2D getTransformed(@NotNull Transformation2D t) {
    return t.mult(this);
  }

  /**
   * A 2D point lies in the plane z = 0 with normalized homogeneous coordinate w = 1.
   */
  @Override
  default double get(@NotNull Coordinate coord) {
    switch (coord) {
      case X: return getX();
      case Y: return getY();
      case Z: return 0.0;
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
  default IPoint2D getCopy() {
    // Always allocates a new point. Immutable implementations override this to return themselves.
    return new ImmutablePoint2D(this);
  }

  /**
   * Live view: each call reads this point, so later changes to a mutable point show up in the
   * vector.
   */
  @NotNull
  default IVector2D asVector2D() {
    return new IVector2D() {
      private static final long serialVersionUID = -7080527879882256719L;

      @Override
      public double getX() {
        return IPoint2D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint2D.this.getY();
      }

      @Override
      public String toString() {
        return TrafoUtil.toString(this);
      }
    };
  }

  /**
   * View with x and y read live from this point and a fixed z. as2D() hands back this exact point,
   * so the round trip keeps identity.
   */
  default IPoint3D as3D(double z) {
    return new IPoint3D() {
      private static final long serialVersionUID = 4275591203817831698L;

      @Override
      public double getZ() {
        return z;
      }

      @Override
      public double getX() {
        return IPoint2D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint2D.this.getY();
      }

      @NotNull
      @Override
      public IPoint2D as2D() {
        return IPoint2D.this;
      }

      @Override
      public String toString() {
        return TrafoUtil.toString(this);
      }
    };
  }

  /** @return {@link #as3D(double)} <i>(x,y,0)</i> */
  @NotNull
  default IPoint3D as3D() {
    return as3D(0.0);
  }

  /**
   * Returns a transposed view of this point.
   * For each point {@code p}, this method returns a point <i>q</i> with {@code (p.getX() == q.getY() && p.getY() == q.getX())}<br>
   * If {@code p} is immutable, {@code q} is also immutable.<br>
   * Otherwise, {@code q} is a view of {@code p} and, after any change of either of the points,
   * {@code (p.getX() == q.getY() && p.getY() == q.getX())} still holds.
   * @return a view on the transposed {@code this}
   */
  @NotNull
  default IPoint2D transposed() {
    // View, not a copy. Transposing it again returns the original point instead of stacking
    // wrappers.
    return new IPoint2D() {
      @Override
      public double getX() {
        return IPoint2D.this.getY();
      }

      @Override
      public double getY() {
        return IPoint2D.this.getX();
      }

      @Override
      @NotNull
      public IPoint2D transposed() {
        return IPoint2D.this;
      }
    };
  }

  /** @return a new point with each coordinate as the maximum of {@code a} and {@code b} */
  /** @return a point with one coordinate replaced */
  @NotNull
  default IPoint2D with(@NotNull Coordinate coord, double value) {
    switch (coord) {
      case X: return new ImmutablePoint2D(value, getY());
      case Y: return new ImmutablePoint2D(getX(), value);
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /** @return a live, read-only AWT view of this point; its {@code setLocation()} is not supported */
  @NotNull
  default java.awt.geom.Point2D viewAwtPoint() {
    return new java.awt.geom.Point2D() {
      @Override
      public double getX() {
        return IPoint2D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint2D.this.getY();
      }

      @Override
      public void setLocation(double x, double y) {
        throw new UnsupportedOperationException("Read-only view");
      }
    };
  }

  /** @return a live view of an AWT point, {@link #INVALID} for {@code null} */
  @NotNull
  static IPoint2D viewAwtPoint(@Nullable java.awt.geom.Point2D p) {
    return fromNullableAwtPoint(p);
  }

  /** @return an immutable point with the given coordinates */
  @NotNull
  static IPoint2D view(double x, double y) {
    return new ImmutablePoint2D(x, y);
  }

  /** @return a live, read-only view of {@code c} as a point */
  @NotNull
  static IPoint2D view(@NotNull Coordinates c) {
    return new AbstractBase() {
      private static final long serialVersionUID = 7730532619270412958L;

      @Override
      public double getX() {
        return c.get(Coordinate.X);
      }

      @Override
      public double getY() {
        return c.get(Coordinate.Y);
      }
    };
  }

  /** @return the point in the middle between {@code a} and {@code b} */
  @NotNull
  static IPoint2D mid(@NotNull IPoint2D a, @NotNull IPoint2D b) {
    return new ImmutablePoint2D(0.5 * (a.getX() + b.getX()), 0.5 * (a.getY() + b.getY()));
  }

  /** @return the point {@code a + t·(b - a)}, i.e. {@code a} for t = 0 and {@code b} for t = 1 */
  @NotNull
  static IPoint2D parametric(@NotNull IPoint2D a, @NotNull IPoint2D b, double t) {
    final double s = 1 - t;
    return new ImmutablePoint2D(s * a.getX() + t * b.getX(), s * a.getY() + t * b.getY());
  }

  /** @return a point with this point's x, and the given y */
  @NotNull
  default IPoint2D withY(double y) {
    return new ImmutablePoint2D(getX(), y);
  }

  /** @return a live, read-only view of this point */
  @NotNull
  default IPoint2D view() {
    return new AbstractBase() {
      private static final long serialVersionUID = -2694375583066950640L;

      @Override
      public double getX() {
        return IPoint2D.this.getX();
      }

      @Override
      public double getY() {
        return IPoint2D.this.getY();
      }
    };
  }

  @NotNull
  static IPoint2D max(@NotNull IPoint2D a, @NotNull IPoint2D b) {
    // Works per component, so the result can differ from both inputs. Example: max((1,5), (3,2)) =
    // (3,5). A NaN coordinate makes that component NaN.
    return new ImmutablePoint2D(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
  }

  /** @return a new point with each coordinate as the minimum of {@code a} and {@code b} */
  @NotNull
  static IPoint2D min(@NotNull IPoint2D a, @NotNull IPoint2D b) {
    return new ImmutablePoint2D(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()));
  }

  /** @return a new point with the mean of {@code first} and {@code others} */
  @NotNull
  static IPoint2D centroid(@NotNull IPoint2D first, @NotNull IPoint2D... others) {
    // With no further points the result is a copy of first, and no division happens.
    final int length = others.length;
    if (length == 0) return first.getCopy();
    // Coordinates are summed first and scaled once. Example: (0,0), (2,0), (4,6) give the sum
    // (6,6) and weight 1/3, so the result is (2,2).
    final double weight = 1.0 / (length + 1);
    double x = first.getX();
    double y = first.getY();
    for (IPoint2D p:others) {
      x += p.getX();
      y += p.getY();
    }
    return new ImmutablePoint2D(weight * x, weight * y);
  }

  /** @return instance of {@code IPoint2D} wrapping the java AWT point for query purposes */
  @NotNull
  static IPoint2D fromAwtPoint(@NotNull java.awt.geom.Point2D p) {
    // Wraps p without copying it, so later changes to p show up here. Use getCopy() for a
    // snapshot.
    return new IPoint2D() {
      @Override
      public double getX() {
        return p.getX();
      }

      @Override
      public double getY() {
        return p.getY();
      }
    };
  }

  /** @return either {@code fromAwtPoint(java.awt.geom.Point2D)} or {@link #INVALID} for a {@code null} point */
  @NotNull
  static IPoint2D fromNullableAwtPoint(@Nullable java.awt.geom.Point2D p) {
    // A missing point maps to INVALID instead of null.
    return p != null ? fromAwtPoint(p) : INVALID;
  }

  /** @return instance of {@code IPoint2D} wrapping the java AWT rectangle center for query purposes */
  @NotNull
  static IPoint2D fromAwtRectCenter(@NotNull Rectangle2D rect) {
    return fromAwtRect(rect, RectangularShape::getCenterX, RectangularShape::getCenterY);
  }

  /** @return instance of {@code IPoint2D} wrapping the java AWT rectangle minimum for query purposes */
  @NotNull
  static IPoint2D fromAwtRectMin(@NotNull Rectangle2D rect) {
    return fromAwtRect(rect, RectangularShape::getMinX, RectangularShape::getMinY);
  }

  /** @return instance of {@code IPoint2D} wrapping the java AWT rectangle maximum for query purposes */
  @NotNull
  static IPoint2D fromAwtRectMax(@NotNull Rectangle2D rect) {
    return fromAwtRect(rect, RectangularShape::getMaxX, RectangularShape::getMaxY);
  }

  /** @return instance of {@code IPoint2D} wrapping the java AWT rectangle for query purposes */
  @NotNull
  static IPoint2D fromAwtRect(@NotNull Rectangle2D rect,
                              @NotNull Function1<Double,Rectangle2D> xAccess,
                              @NotNull Function1<Double,Rectangle2D> yAccess)
  {
    // The accessors run on every get call, so the point follows changes to rect.
    return new IPoint2D() {
      @Override
      public double getX() {
        return xAccess.apply(rect);
      }

      @Override
      public double getY() {
        return yAccess.apply(rect);
      }
    };
  }


  //
  // equals/hashCode/toString
  //
  static boolean equals(@NotNull IPoint2D p, @Nullable Object o) {
    // Double.compare() treats NaN as equal to NaN but 0.0 as different from -0.0. Equality is by
    // coordinates, whatever the implementing class.
    if (p == o) return true;
    if (!(o instanceof IPoint2D)) return false;
    IPoint2D other = (IPoint2D)o;
    return Double.compare(p.getX(), other.getX()) == 0 && Double.compare(p.getY(), other.getY()) == 0;
  }

  @NotNull
  static String toString(@NotNull IPoint2D p) {
    // Locale.US keeps '.' as the decimal separator. %f prints six decimals, for example
    // [1.500000,-2.000000].
    return String.format(Locale.US, "[%f,%f]", p.getX(), p.getY());
  }

  /** Base class with standard methods */
  abstract class AbstractBase implements IPoint2D, java.io.Serializable {
    private static final long serialVersionUID = -1903232979780986811L;

    @Override
    public boolean equals(Object o) {
      return IPoint2D.equals(this, o);
    }

    @Override
    public int hashCode() {
      return Coordinates2D.hash(this);
    }

    @Override
    public String toString() {
      return IPoint2D.toString(this);
    }
  }

  /** Base class for points whose coordinates never change, so {@link #getCopy()} returns the point itself. */
  abstract class Base extends AbstractBase {
    private static final long serialVersionUID = 5521376473271637707L;

    @NotNull
    @Override
    public IPoint2D getCopy() {
      return this;
    }
  }
}
