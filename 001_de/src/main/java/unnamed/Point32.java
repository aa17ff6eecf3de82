package unnamed;

import de.torrino.util.debug.Debug;

/**
 * A 3D-position presented by its components relative to an invisible base.
 */
public final class Point32 extends PointData implements Vec3 {

  // lambda factories

  /** Factory that creates a Point32 from a Coords3D. */
  public static final Converter<Point32, Coords3D> FROM_Y_FACTORY = new Vector3DFromY();

  /** Factory that creates a Point32 from a Coords2D. */
  public static final Converter<Point32, Coords2D> FROM_W_FACTORY = new Vector3DFromW();

  /**
   * Creates a new Point32 from a Coords2D. Returns null if the source is null.
   * @see unnamed.PointData#PointData(unnamed.Coords2D)
   */
  public static Point32 fromW(final Coords2D w) {
    // Null input gives null output instead of an exception.
    if (w != null) {
      return new Point32(w);
    }
    return null;
  }

  /**
   * Creates a new Point32 from a Coords3D. Returns null if the source is null.
   * @see PointData#PointData(unnamed.Coords3D)
   */
  public static Point32 fromY(final Coords3D y) {
    if (y != null) {
      return new Point32(y);
    }
    return null;
  }

  // c'tors

  /**
   * Default constructor
   */
  public Point32() {
  }

  /**
   * Constructs a Point32 from a PointData
   * @see PointData#PointData(PointData)
   */
  public Point32(final PointData s) {
    super(s);
  }

  /**
   * Constructs a Point32 from a Coords3D
   * @see PointData#PointData(unnamed.Coords3D)
   */
  public Point32(final Coords3D y) {
    super(y);
  }

  /**
   * Constructs a Point32 from a Coords2D
   * @see unnamed.PointData#PointData(unnamed.Coords2D)
   */
  public Point32(final Coords2D w) {
    super(w);
  }

  /**
   * Constructs a Point32 from an x/y/z-triple
   * @see PointData#PointData(double, double, double)
   */
  public Point32(final double x, final double y, final double z) {
    super(x, y, z);
  }

  public double length() {
    return Math.sqrt(x*x + y*y + z*z);
  }

  public double lengthSquared() {
    return x*x + y*y + z*z;
  }

  /**
   * Normalize this vector so that its length is 1.
   * @return true, if the operation succeeded (i.e. the vector has non-zero length)
   */
  public boolean normalizeInPlace() {
    double d = lengthSquared();
    // Only exactly 1 skips the square root. Values merely close to 1 are still rescaled.
    if (d == 1) {
      return true;
    }
    if (d != 0) {
      scale(1/Math.sqrt(d));
      return true;
    }
    // A zero vector is logged, left unchanged and reported as false.
    Debug.d("Cannot normalize zero vector!");
    return false;
  }

  public Vec3 normalize() {
    // Unlike normalizeInPlace(), this leaves the vector unchanged and returns a new one. A zero vector
    // yields the shared ZERO.
    double d = lengthSquared();
    if (d == 1) {
      return new Vector3DMutable(this);
    }
    if (d == 0) {
      return ZERO;
    } else {
      double invLength = 1/Math.sqrt(d);
      return new Vector3DMutable(invLength*x, invLength*y, invLength*z);
    }
  }

  public Vec3 multiply(double d) {
    return new Vector3DMutable(d*x, d*y, d*z);
  }

  public Vec3 add(Vec3 other) {
    return new Vector3DMutable(x+other.getX(), y+other.getY(), z+other.getZ());
  }

  public Vec3 subtract(Vec3 other) {
    return new Vector3DMutable(x-other.getX(), y-other.getY(), z-other.getZ());
  }

  public double dot(Vec3 other) {
    return x*other.getX() + y*other.getY() + z*other.getZ();
  }

  public Vec3 cross(Vec3 other) {
    // Components are read once through getters, so other may be any Vec3.
    double ox = other.getX();
    double oy = other.getY();
    double oz = other.getZ();
    // Right-handed: (1,0,0) x (0,1,0) = (0,0,1).
    return new Vector3DMutable(
            y*oz - z*oy,
            z*ox - x*oz,
            x*oy - y*ox);
  }

  /**
   * Applies the coordinates of another Point32 to this one.
   */
  public void set(final Point32 other) {
    x = other.x;
    y = other.y;
    z = other.z;
  }

  /**
   * Returns a copy of this vector to which {@link #set(Point32)} was applied with the other point.
   */
  public Point32 copyWith(final Point32 other) {
    Point32 result = new Point32(this);
    result.set(other);
    return result;
  }

  /** Dot product with another Point32 */
  public double dot(Point32 other) {
    // For Point32 arguments this overload is chosen over dot(Vec3) at compile time. It reads the
    // fields directly.
    return x*other.x + y*other.y + z*other.z;
  }

  /** Cross product with another Point32 */
  public Point32 cross(Point32 other) {
    return new Point32(
            y*other.z - z*other.y,
            z*other.x - x*other.z,
            x*other.y - y*other.x);
  }

  /** Scales this vector by scalar */
  public Point32 scale4(double d) {
    return new Point32(d*x, d*y, d*z);
  }

  /**
   * Formats this vector.
   * Format: "&lt;" x "," y "," z "&gt;"
   */
  public String toString() {
    return "<" + x + "," + y + "," + z + ">";
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Calculate the length of a Coords3D.
   */
  public static double lengthOf(final Coords3D y) {
    // A null y throws NullPointerException.
    return magnitude(y.getX(), y.getY(), y.getZ());
  }

  /**
   * Calculate the length of a vector defined by doubles.
   */
  public static double magnitude(final double x, final double y, final double z) {
    // Squares may overflow. A component of 1e200 gives Infinity, though the true length is finite.
    return Math.sqrt(x*x + y*y + z*z);
  }

  /**
   * Converts this Coords3D into a vector.
   * @return a new Vector3DMutable with the values of this vector
   */
  public Vec3 toVector() {
    return new Vector3DMutable(this);
  }

  /* javadoc inherited */
  public double getCoordinate(final Coord u) {
    // W reads as 0 for every Point32.
    switch (u) {
      case X:
        return x;
      case Y:
        return y;
      case Z:
        return z;
      case W:
        return 0;
      default:
        throw new IllegalArgumentException("coord is invalid: " + u);
    }
  }

  @Override
  public Vec3 divide(final double d) {
    return scale4(d);
  }

  /** Returns an immutable copy of this vector. */
  @Override
  public Vec3 getCopy() {
    return toVector();
  }
}
