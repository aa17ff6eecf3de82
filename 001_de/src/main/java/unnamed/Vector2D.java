package unnamed;

/**
 * A 2D-position presented by its components relative to an invisible base.
 */
public final class Vector2D extends AbstractPoint2 implements Cloneable, ShapeData {

  /** Lambda factory from W to Vector2D. */
  public static final Converter<Vector2D, Coords2D> FROM_W_FACTORY = new Vector2DFromW();

  /** Lambda factory from Y to Vector2D. */
  public static final Converter<Vector2D, Coords3D> FROM_Y_FACTORY = new Vector2DFromY();

  // c'tors

  /**
   * Default constructor
   */
  public Vector2D() {
  }

  /**
   * Constructs a Vector2D from an AbstractPoint2
   * @see AbstractPoint2#AbstractPoint2(AbstractPoint2)
   */
  public Vector2D(final AbstractPoint2 s) {
    super(s);
  }

  /**
   * Constructs a Vector2D from a Coords2D
   * @see AbstractPoint2#AbstractPoint2(Coords2D)
   */
  public Vector2D(final Coords2D w) {
    super(w);
  }

  /**
   * Constructs a Vector2D from an x/y-pair
   * @see AbstractPoint2#AbstractPoint2(double, double)
   */
  public Vector2D(final double x, final double y) {
    super(x, y);
  }

  public double angle() {
    return Math.sqrt(x*x + y*y);
  }

  public double length() {
    return x*x + y*y;
  }

  public ShapeData normalized() {
    double d = length();
    // Here length() yields x*x + y*y. Exactly 1 skips the square root and returns a new Position2
    // with the same values.
    if (d == 1) {
      return new Position2(this);
    }
    if (d == 0) {
      // A zero vector cannot be scaled to length 1, so the shared ZERO is returned.
      return ZERO;
    } else {
      double invLength = 1/Math.sqrt(d);
      return new Position2(invLength*x, invLength*y);
    }
  }

  /** Scales this vector by a scalar. */
  @Override
  public ShapeData scaled(final double d) {
    return new Position2(d*x, d*y);
  }

  /**
   * Adds the coordinates of another shape to this vector.
   */
  public ShapeData product(final ShapeData other) {
    return new Position2(x + other.getX(), y + other.getY());
  }

  /**
   * Normalize this vector so that its length is 1.
   * @return true, if the operation succeeded (i.e. the vector has non-zero length)
   */
  public boolean normalize() {
    // Mutates this vector. A zero vector stays unchanged and false is returned.
    double d = length();
    if (d == 1) {
      return true;
    }
    if (d != 0) {
      scale(1/Math.sqrt(d));
      return true;
    }
    return false;
  }

  /** Dot product with another Vector2D */
  public double dot(Vector2D other) {
    return x*other.x + y*other.y;
  }

  /** Scales this vector by scalar */
  public Vector2D scale3(double d) {
    return new Vector2D(d*x, d*y);
  }

  /** Cross product with another Vector2D */
  public double cross(Vector2D other) {
    // The z component of the 3D cross product: (1,0) x (0,1) = 1. Swapping the operands flips the
    // sign.
    return x*other.y - y*other.x;
  }

  /**
   * Formats this vector.
   * Format: "&lt;" x "," y "&gt;"
   */
  public String toString() {
    return "<" + x + "," + y + ">";
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Converts this Coords2D into a vector.
   * @return a new Position2 with the values of this vector
   */
  public ShapeData toVector() {
    return new Position2(this);
  }

  /* javadoc inherited */
  public double getCoordinate(final Coord u) {
    // Z and W always read 0 for a 2D position. A null coord throws NullPointerException in the
    // switch.
    switch (u) {
      case X:
        return x;
      case Y:
        return y;
      case Z:
        return 0;
      case W:
        return 0;
      default:
        throw new IllegalArgumentException("coord is invalid: " + u);
    }
  }

  @Override
  public ShapeData divided(final double d) {
    return scale3(d);
  }

  /** Returns an immutable copy of this vector. */
  @Override
  public ShapeData getCopy() {
    return toVector();
  }

}
