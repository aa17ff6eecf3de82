package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;

/**
 * A 2D vector, i.e. a tuple of x and y in unbound space up to infinity.
 */
public final class Vector2D extends CoordPair implements IVector2D, java.io.Serializable, Cloneable
{
  /**
   * Fixed serialization ID; instances stay serialization-compatible only while the class is
   * unchanged.
   */
  private static final long serialVersionUID = -6211815588346794685L;
  
  /**
   * Both cloners map null to null and otherwise create an independent copy. They differ only in
   * the declared result type.
   */
  public static final Function1<Vector2D,Coordinates2D> CLONER = v -> v == null ? null : new Vector2D(v);
  public static final Function1<Vector2D,Coordinates3D> CLONER_3D = v -> v == null ? null : new Vector2D(v);
  
  /**
   * Transforms an original Vector2D to a new (cloned) Vector2D
   */
  @Nullable
  public static Vector2D copy(@Nullable final Vector2D in)
  {
    // Null in gives null out. Otherwise the x and y values are copied into a new instance.
    if (in != null)
    {
      return new Vector2D(in);
    }
    return null;
  }
  
  /**
   * Transforms an original Vector3D (converted via z-axe drop) to a new (cloned) Vector2D
   */
  @Nullable
  public static Vector2D copy(@Nullable final Vector3D in)
  {
    // The z component is dropped.
    if (in != null)
    {
      return new Vector2D(in.x, in.y);
    }
    return null;
  }
  
  /**
   * Transforms an original Point2D (converted to Vector2D) to a new (cloned) Vector2D
   */
  @Nullable
  public static Vector2D copy(@Nullable final Point2D in)
  {
    if (in != null)
    {
      // Only the coordinate values are taken, so the point becomes a vector with the same x and y.
      return new Vector2D(in.x, in.y);
    }
    return null;
  }
  
  
  /**
   * Standard constructor
   */
  public Vector2D()
  {
    // Starts from whatever CoordPair's no-argument constructor sets.
    super();
  }
  
  /**
   * Add constructor from a {@link CoordPair}
   * 
   * @param _p CoordPair with the coordinate values
   */
  public Vector2D(@NotNull final CoordPair _p)
  {
    super(_p);
  }
  
  /**
   * Constructor with initialization
   * 
   * @param _x initial x value
   * @param _y initial y value
   */
  public Vector2D(final double _x, final double _y)
  {
    super(_x, _y);
  }
  
  /**
   * Add constructor from a {@link Coordinates2D} interface.
   * 
   * @param _p point with the coordinate values
   */
  public Vector2D(@NotNull final Coordinates2D _p)
  {
    super(_p);
  }
  
  
  @Override
  public double length()
  {
    return Math.sqrt(x * x + y * y);
  }
  
  /**
   * Return the squared length/magnitude of this vector<br> This avoids taking the square root
   * that is required for {@link Vector2D#length()}.<br> It is good choice if the application's
   * logic relies on comparing the lengths of two vectors instead of their absolute sizes.
   * 
   * @return the square of the actual length of this vector.
   */
  @Override
  public double lengthSquared()
  {
    return x * x + y * y;
  }
  
  @Override
  @NotNull
  public IVector2D getScaled(final double s)
  {
    return new ImmutableVector2D(s * x, s * y);
  }
  
  @NotNull
  @Override
  public IVector2D plus(@NotNull final IVector2D v)
  {
    return new ImmutableVector2D(x + v.getX(), y + v.getY());
  }
  
  @NotNull
  @Override
  public IPoint2D plus(@NotNull final IPoint2D v)
  {
    return new ImmutablePoint2D(x + v.getX(), y + v.getY());
  }
  
  @NotNull
  @Override
  public IPoint2D minus(@NotNull final IPoint2D v)
  {
    return new ImmutablePoint2D(x - v.getX(), y - v.getY());
  }
  
  @NotNull
  @Override
  public IVector2D minus(@NotNull final IVector2D v)
  {
    return new ImmutableVector2D(x - v.getX(), y - v.getY());
  }
  
  @Override
  public double mult(@NotNull final IVector2D v)
  {
    return x * v.getX() + y * v.getY();
  }
  
  @Override
  public double cross(@NotNull final IVector2D v)
  {
    return x * v.getY() - y * v.getX();
  }
  
  @NotNull
  @Override
  public IVector2D getTransformed(@NotNull final Transformation2D trafo)
  {
    return trafo.mult(this);
  }
  
  /**
   * Normalizes this vector to unit size and returns true.
   * If this vector is the zero vector, this function does not change anything
   * and returns false.
   * @return true if this vector was not the zero vector (i.e. if the normalization was valid)
   */
  public boolean normalize()
  {
    // An exact length of 1 returns without rescaling, which avoids rounding drift. For example,
    // (3, 4) has squared length 25 and is scaled by 1/5 to (0.6, 0.8). The zero vector is left as
    // is and returns false.
    final double lengthSquared = lengthSquared();
    if (lengthSquared == 1D)
    {
      return true;
    }
    else if (lengthSquared != 0D)
    {
      scale(1D / Math.sqrt(lengthSquared));
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Adds a different Vector to this Vector
   * 
   * @param v the other vector
   */
  public void add(@NotNull final IVector2D v)
  {
    add(v.getX(), v.getY());
  }
  
  /**
   * Returns the sum of this vector and a different vector as a new vector
   * 
   * @param v the other vector
   * @return the sum vector
   */
  @NotNull
  public Vector2D plus(@NotNull final Vector2D v)
  {
    // Works on a copy, so neither operand changes.
    final Vector2D result = new Vector2D(this);
    result.add(v);
    return result;
  }
  
  /**
   * Adds this vector to a point and returns the result as a new point
   * 
   * @param v the point
   */
  @NotNull
  public Point2D plus(final Point2D v)
  {
    // The result is a point: the point moved by this vector. Neither input changes.
    final Point2D result = new Point2D(v);
    result.add(this);
    return result;
  }
  
  
  /**
   * Subtracts a point from this vector and returns the result as a new point
   * 
   * @param v the point
   */
  @NotNull
  public Point2D minus(final Point2D v)
  {
    // Computes -(v - this) = this - v as a point. For this = (5, 5) and v = (1, 2): v - this =
    // (-4, -3), and negating gives (4, 3).
    final Point2D result = new Point2D(v);
    result.sub(this);
    result.scale(-1);
    return result;
  }
  
  /**
   * Subtracts a different Vector from this Vector.<br> The result can be used as another Vector
   * describing the distance between two points
   * 
   * @param v the other vector
   */
  @NotNull
  public Vector2D minus(@NotNull final Vector2D v)
  {
    // Works on a copy, so neither operand changes.
    final Vector2D result = new Vector2D(this);
    result.sub(v);
    return result;
  }
  
  /**
   * multiplication as known from vectors (called inner product or dot product)
   * 
   * @param v other vector
   */
  public double mult(@NotNull final Vector2D v)
  {
    return x * v.x + y * v.y;
  }
  
  @Override
  @NotNull
  public Vector2D mult(final double s)
  {
    // Returns a new vector; this vector stays unchanged.
    return new Vector2D(s * x, s * y);
  }
  
  /**
   * Cross Product The result can be used for describing z-axis tilt
   * 
   * @param v the other vector
   */
  public double cross(@NotNull final Vector2D v)
  {
    // Positive when v lies counter-clockwise from this vector. For example, (1, 0) cross (0, 1) =
    // 1.
    return x * v.y - y * v.x;
  }
  
  /**
   * Returns a String representation of this Vector
   * 
   * @return a String correspondent with the Vector's content
   */
  @NotNull
  @Override
  public String toString()
  {
    return IVector2D.toString(this);
  }
  
  /**
   * Returns the transformed coordinates of this vector based on a {@link Transformation2D}
   * transformation
   * 
   * @param transformation 2D transformation to apply
   * @return transformed vector
   */
  public Coordinates2D getTransformed2D(@NotNull final Transformation2D transformation)
  {
    return transformation.mult(this);
  }
  
  /**
   * Clones this vector by creating a new Object
   * 
   * @return cloned vector object
   * @see java.lang.Object#clone()
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    // The class is declared Cloneable, so Object.clone() makes a field-by-field copy.
    return super.clone();
  }
  
  /**
   * Get a clone of this vector
   * 
   * @return clone of this vector
   */
  @NotNull
  public Vector2D getClone()
  {
    try
    {
      return (Vector2D)clone();
    }
    catch (final CloneNotSupportedException cnse)
    {
      // Unreachable while the class stays Cloneable; reaching it signals a broken class setup.
      throw new InternalError();
    }
  }
  
  /**
   * Convenience method to calculate the length of a 2D vector.
   * 
   * @param _vector vector (in the 2D form)
   * @return The length (aka magnitude) of the given vector.
   */
  public static double getLength(@NotNull final Coordinates2D _vector)
  {
    return getLength(_vector.getX(), _vector.getY());
  }
  
  /**
   * Convenience method to calculate the length of a 2D vector.
   * 
   * @param _vector vector (in the 3D form)
   * @return The length (aka magnitude) of the given vector.
   */
  public static double getLength(@NotNull final Coordinates3D _vector)
  {
    // Only x and y are used, so z does not count toward the length.
    return getLength(_vector.getX(), _vector.getY());
  }
  
  /**
   * Convenience method to calculate the length of a 2D vector.
   * 
   * @param _dx x vector components
   * @param _dy y vector components
   * @return The length (aka magnitude) of the given vector.
   */
  public static double getLength(final double _dx, final double _dy)
  {
    return Math.sqrt(_dx * _dx + _dy * _dy);
  }
  
  /**
   * Convenience method to calculate the squared length of a 2D vector.<br> For
   * comparisons between different vector lengths, the squared length is generally
   * preferred because it does not require {@link Math#sqrt(double)}.
   * 
   * @param _vector vector (in the 2D form)
   * @return The squared length (magnitude) of the given vector.
   */
  public static double getLengthSquared(@NotNull final Coordinates2D _vector)
  {
    return getLengthSquared(_vector.getX(), _vector.getY());
  }
  
  /**
   * Convenience method to calculate the squared length of a 2D vector.<br> For
   * comparisons between different vector lengths, the squared length is generally
   * preferred because it does not require {@link Math#sqrt(double)}.
   * 
   * @param _vector vector (in the 3D form)
   * @return The squared length (magnitude) of the given vector.
   */
  public static double getLengthSquared(@NotNull final Coordinates3D _vector)
  {
    return getLengthSquared(_vector.getX(), _vector.getY());
  }
  
  /**
   * Convenience method to calculate the squared length of a 2D vector.<br> For
   * comparisons between different vector lengths, the squared length is generally
   * preferred because it does not require {@link Math#sqrt(double)}.
   * 
   * @param _dx x vector components
   * @param _dy y vector components
   * @return The squared length (magnitude) of the given vector.
   */
  public static double getLengthSquared(final double _dx, final double _dy)
  {
    return _dx * _dx + _dy * _dy;
  }
  
  @Override
  public double get(@NotNull final Coordinate coord)
  {
    // As a 2D vector, Z is 0. W is 0 because a vector carries direction, not position.
    switch (coord)
    {
      case X:
        return x;
      case Y:
        return y;
      case Z:
        return 0;
      case W:
        return 0;
      default:
        // Only reached for a Coordinate constant not listed here.
        throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }
  
  /**
   * Compares two vectors for equality.
   * 
   * @param obj object to compare to
   * @return true if the objects are the same, false otherwise.
   */
  @Override
  public boolean equals(Object obj)
  {
    // Equality follows the shared IVector2D rule rather than the concrete class.
    return IVector2D.equals(this, obj);
  }
  
  @Override
  public int hashCode()
  {
    // The hash comes from the shared Coordinates2D helper.
    return Coordinates2D.hash(this);
  }
}
