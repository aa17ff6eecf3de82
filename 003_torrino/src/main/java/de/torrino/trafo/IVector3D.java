package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.HashCoder;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;

import java.util.Locale;

/**
 * A 3D vector with floating point coordinates.
 * The homogeneous coordinate <i>w</i> of a vector is 0.
 *
 * @see Coordinates3D
 */
public interface IVector3D extends Coordinates3D, Copyable<IVector3D> {
  IVector3D ZERO = new ImmutableVector3D(0, 0, 0);
  IVector3D X_AXIS = new ImmutableVector3D(1, 0, 0);
  IVector3D Y_AXIS = new ImmutableVector3D(0, 1, 0);
  IVector3D Z_AXIS = new ImmutableVector3D(0, 0, 1);
  IVector3D MINUS_X_AXIS = new ImmutableVector3D(-1, 0, 0);
  IVector3D MINUS_Y_AXIS = new ImmutableVector3D(0, -1, 0);
  IVector3D MINUS_Z_AXIS = new ImmutableVector3D(0, 0, -1);
  /** Vector with NaN coordinates. */
  IVector3D INVALID = new ImmutableVector3D(Double.NaN, Double.NaN, Double.NaN);
  /** Scaling vector which does not scale. */
  IVector3D DEFAULT_SCALE = new ImmutableVector3D(1, 1, 1);

  Function1<IVector3D, IVector3D> COPIER = Types.getCopier(IVector3D.class);

  /**
   * Uses the Coordinates3D hash and equality, which matches AbstractBase.hashCode.
   */
  HashCoder<IVector3D> HASH_CODER = new HashCoder<>(
      Coordinates3D::hash,
      (a, b) -> Coordinates3D.equals(a, b),
      COPIER
  );

  default double length() {
    return length(getX(), getY(), getZ());
  }

  default double lengthSquared() {
    return lengthSquared(getX(), getY(), getZ());
  }

  /**
   * @return vector with the same direction and length 1, or the zero vector if this is the zero vector
   */
  @NotNull
  default IVector3D getNormalized() {
    final double length = length();
    // The test is exact. Components below about 1e-154 square to 0, so such vectors also give
    // ZERO.
    if (length == 0) {
      return ZERO;
    }
    // Exactly 1 skips the division and its rounding. getCopy hands out an immutable instance.
    return length == 1 ? getCopy() : getScaled(1 / length);
  }

  @NotNull
  default IVector3D getScaled(double factor) {
    return new ImmutableVector3D(getX() * factor, getY() * factor, getZ() * factor);
  }

  @NotNull
  default IVector3D plus(@NotNull IVector3D other) {
    return plus(other.getX(), other.getY(), other.getZ());
  }

  @NotNull
  default IVector3D plus(double dx, double dy, double dz) {
    return new ImmutableVector3D(getX() + dx, getY() + dy, getZ() + dz);
  }

  /** @return the point {@code p} moved by this vector */
  @NotNull
  default IPoint3D plus(@NotNull IPoint3D p) {
    // A vector plus a point gives a point.
    return new ImmutablePoint3D(getX() + p.getX(), getY() + p.getY(), getZ() + p.getZ());
  }

  @NotNull
  default IVector3D minus(@NotNull IVector3D other) {
    return minus(other.getX(), other.getY(), other.getZ());
  }

  @NotNull
  default IVector3D minus(double dx, double dy, double dz) {
    return new ImmutableVector3D(getX() - dx, getY() - dy, getZ() - dz);
  }

  /** @return this vector minus the point {@code p}, as a point */
  @NotNull
  default IPoint3D minus(@NotNull IPoint3D p) {
    return new ImmutablePoint3D(getX() - p.getX(), getY() - p.getY(), getZ() - p.getZ());
  }

  /** Scalar (dot) product. */
  default double mult(@NotNull IVector3D other) {
    return mult(other.getX(), other.getY(), other.getZ());
  }

  /** Scalar (dot) product with the vector (x, y, z). */
  default double mult(double x, double y, double z) {
    return getX() * x + getY() * y + getZ() * z;
  }

  @NotNull
  default IVector3D mult(double factor) {
    return getScaled(factor);
  }

  /** @return the vector pointing in the opposite direction */
  @NotNull
  default IVector3D invert() {
    return new ImmutableVector3D(-getX(), -getY(), -getZ());
  }

  @NotNull
  default IVector3D abs() {
    return new ImmutableVector3D(Math.abs(getX()), Math.abs(getY()), Math.abs(getZ()));
  }

  /** Right-handed cross product: X_AXIS x Y_AXIS = Z_AXIS. */
  @NotNull
  default IVector3D cross(@NotNull IVector3D other) {
    final double x2 = other.getX();
    final double y2 = other.getY();
    final double z2 = other.getZ();
    final double x = getX();
    final double y = getY();
    final double z = getZ();
    // Example: X_AXIS x Y_AXIS uses (1,0,0) and (0,1,0) and gives (0*0-0*1, 0*0-1*0, 1*1-0*0) =
    // (0,0,1).
    return new ImmutableVector3D(y * z2 - z * y2, z * x2 - x * z2, x * y2 - y * x2);
  }

  @NotNull
  default IVector3D getTransformed(@NotNull Transformation3D t) {
    return t.mult(this);
  }

  /** @return a vector with one coordinate replaced */
  @NotNull
  default IVector3D with(@NotNull Coordinate coord, double value) {
    switch (coord) {
      case X: return new ImmutableVector3D(value, getY(), getZ());
      case Y: return new ImmutableVector3D(getX(), value, getZ());
      case Z: return new ImmutableVector3D(getX(), getY(), value);
      // A vector's W is fixed at 0, so it cannot be replaced.
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /** W is always 0 for a vector. */
  @Override
  default double get(@NotNull Coordinate coord) {
    switch (coord) {
      case X: return getX();
      case Y: return getY();
      case Z: return getZ();
      // w = 0 means a homogeneous matrix applies no translation to a vector.
      case W: return 0.0;
      // Only reached for new enum constants. A null coord throws NullPointerException at the
      // switch.
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /**
   * Produces an immutable copy of this vector.
   * Immutable implementations return themselves.
   */
  @Override
  @NotNull
  default IVector3D getCopy() {
    // Takes a snapshot. Base overrides this to return the instance itself.
    return new ImmutableVector3D(this);
  }

  default boolean isZero() {
    // Exact comparison. -0.0 counts as zero, and any NaN makes this false.
    return getX() == 0 && getY() == 0 && getZ() == 0;
  }

  /** @return angle between this and the other vector (0 to 180 degrees), {@code null} if one is the zero vector */
  @Nullable
  default Angle angleTo(@NotNull IVector3D other) {
    return angleBetween(this, other);
  }

  /** @return live view of this vector as a point */
  @NotNull
  default IPoint3D asPoint3D() {
    // Live view. asVector3D returns this original vector, not a copy.
    return new IPoint3D.AbstractBase() {
      private static final long serialVersionUID = 2212883419414370539L;

      @Override
      public double getX() {
        return IVector3D.this.getX();
      }

      @Override
      public double getY() {
        return IVector3D.this.getY();
      }

      @Override
      public double getZ() {
        return IVector3D.this.getZ();
      }

      @NotNull
      @Override
      public IVector3D asVector3D() {
        return IVector3D.this;
      }
    };
  }

  /** @return live view of x and y of this vector */
  @NotNull
  default IVector2D as2D() {
    // Live view that drops z.
    return new IVector2D.AbstractBase() {
      private static final long serialVersionUID = -1216245542717587402L;

      @Override
      public double getX() {
        return IVector3D.this.getX();
      }

      @Override
      public double getY() {
        return IVector3D.this.getY();
      }
    };
  }

  /** @return an immutable vector with the given coordinates */
  @NotNull
  static IVector3D view(double x, double y, double z) {
    return new ImmutableVector3D(x, y, z);
  }

  static double length(double x, double y, double z) {
    return Math.sqrt(lengthSquared(x, y, z));
  }

  static double length(@NotNull Coordinates3D v) {
    return length(v.getX(), v.getY(), v.getZ());
  }

  static double lengthSquared(double x, double y, double z) {
    return x * x + y * y + z * z;
  }

  static double lengthSquared(@NotNull Coordinates3D v) {
    return lengthSquared(v.getX(), v.getY(), v.getZ());
  }

  /** @return angle between two vectors (0 to 180 degrees), {@code null} if one is the zero vector */
  @Nullable
  static Angle angleBetween(@NotNull IVector3D a, @NotNull IVector3D b) {
    // Normalizing first detects zero vectors, including those too short to square, and keeps both
    // products near 1.
    a = a.getNormalized();
    if (a.isZero()) {
      return null;
    }
    b = b.getNormalized();
    if (b.isZero()) {
      return null;
    }
    // The cross length is |sin| and never negative, and the dot is cos of the angle. Example:
    // X_AXIS and Y_AXIS give (1, 0).
    return Angle.atan2(a.cross(b).length(), a.mult(b));
  }

  @NotNull
  static IVector3D max(@NotNull IVector3D a, @NotNull IVector3D b) {
    // Works component by component, so the result can mix coordinates of a and b. Math.max returns
    // NaN if either value is NaN.
    return new ImmutableVector3D(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
  }

  @NotNull
  static IVector3D min(@NotNull IVector3D a, @NotNull IVector3D b) {
    return new ImmutableVector3D(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
  }

  static boolean equals(@NotNull IVector3D v, @Nullable Object o) {
    if (v == o) {
      return true;
    }
    // Requires IVector3D, so a point with the same coordinates is not equal to a vector.
    if (!(o instanceof IVector3D)) {
      return false;
    }
    final IVector3D other = (IVector3D)o;
    return Double.compare(v.getX(), other.getX()) == 0
        && Double.compare(v.getY(), other.getY()) == 0
        && Double.compare(v.getZ(), other.getZ()) == 0;
  }

  @NotNull
  static String toString(@NotNull IVector3D v) {
    // Locale.US keeps a dot as the decimal separator. %f prints six decimals, so values equals
    // tells apart may print alike.
    return String.format(Locale.US, "<%f,%f,%f>", v.getX(), v.getY(), v.getZ());
  }

  /** Base class with standard methods, including {@code toString} */
  abstract class AbstractBase implements IVector3D, java.io.Serializable {
    private static final long serialVersionUID = 4290458542213425316L;

    @Override
    public boolean equals(Object o) {
      return IVector3D.equals(this, o);
    }

    @Override
    public int hashCode() {
      return Coordinates3D.hash(this);
    }

    @Override
    public String toString() {
      return IVector3D.toString(this);
    }
  }

  /** Base class for vectors whose coordinates never change, so {@link #getCopy()} returns the vector itself. */
  abstract class Base extends AbstractBase {
    private static final long serialVersionUID = -2862218813364522416L;

    @NotNull
    @Override
    public IVector3D getCopy() {
      // Sound only for subclasses whose coordinates never change, because callers then share the
      // instance.
      return this;
    }
  }
}
