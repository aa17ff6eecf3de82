package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;
import de.torrino.util.debug.Debug;

/**
 * A 3D vector, i.e. a tuple of x, y and z in unbound space up to infinity.
 */
public final class Vector3D extends CoordTriple implements IVector3D, java.io.Serializable
{
  /**
   * Fixed serialization ID; instances stay serialization-compatible only while the class is
   * unchanged.
   */
  private static final long serialVersionUID = 918431517539640463L;
  
  /**
   * Both references resolve to copy(Vector3D), the most specific overload for a Vector3D argument.
   * They keep null as null and otherwise return an independent copy.
   */
  public static final Function1<Vector3D,Coordinates3D> CLONER = Vector3D::copy;
  public static final Function1<Vector3D,Coordinates2D> CLONER_2D = Vector3D::copy;
  
  /**
   * Transforms an original Vector3D to a new (cloned) Vector3D
   */
  @Nullable
  public static Vector3D copy(@Nullable final Vector3D in)
  {
    if (in != null)
    {
      return new Vector3D(in);
    }
    return null;
  }
  
  /**
   * Transforms an original point (or vector) to a new Vector3D (with z=0)
   */
  @Nullable
  public static Vector3D copy(@Nullable final Coordinates2D in)
  {
    // The 2D input is lifted with z = 0.
    if (in != null)
    {
      return new Vector3D(in);
    }
    return null;
  }
  
  /**
   * Transforms an original point (or vector) to a new Vector3D
   */
  @Nullable
  public static Vector3D copy(@Nullable final Coordinates3D in)
  {
    if (in != null)
    {
      return new Vector3D(in);
    }
    return null;
  }
  
  /**
   * Transforms an original Vector3D array to a new (cloned) Vector3D array
   */
  @Nullable
  public static Vector3D[] copy(@Nullable final Vector3D[] in)
  {
    if (in == null)
    {
      return null;
    }
    
    // A new array whose elements are copied one by one. Null elements stay null, and the input
    // array is left untouched.
    final Vector3D[] out = new Vector3D[in.length];
    // The loop runs from last to first. Each index is independent, so order does not matter.
    for (int idx = in.length - 1; idx >= 0; idx--)
    {
      out[idx] = copy(in[idx]);
    }
    return out;
  }
  
  /**
   * Standard constructor
   */
  public Vector3D()
  {
    super();
  }
  
  /**
   * Constructor using a {@link CoordTriple}
   * 
   * @param _c Triple containing which will be the coordinates x, y, z of this new Vector3D
   */
  public Vector3D(@NotNull final CoordTriple _c)
  {
    super(_c);
  }
  
  /**
   * Add constructor from a {@link Coordinates3D} interface.
   * 
   * @param _v point with the vector values
   */
  public Vector3D(@NotNull final Coordinates3D _v)
  {
    super(_v);
  }
  
  /**
   * Add constructor from a {@link Coordinates2D} interface.<br> The z-axe will equal zero.
   * 
   * @param _v point with the vector values
   */
  public Vector3D(@NotNull final Coordinates2D _v)
  {
    super(_v);
  }
  
  /**
   * Constructor with initialization
   * 
   * @param _x initial x value
   * @param _y initial y value
   * @param _z initial z value
   */
  public Vector3D(final double _x, final double _y, final double _z)
  {
    super(_x, _y, _z);
  }
  
  @Override
  public double length()
  {
    return Math.sqrt(x * x + y * y + z * z);
  }
  
  @Override
  public double lengthSquared()
  {
    return x * x + y * y + z * z;
  }
  
  /**
   * Normalizes this vector to unit size and returns true.
   * If this vector is the zero vector, the vector will remain the zero vector
   * and the function returns false.
   * @return true if this vector was not the zero vector (i.e. if the normalization was valid)
   */
  public boolean normalize()
  {
    final double lengthSquared = lengthSquared();
    // An exact length of 1 returns without rescaling, which avoids rounding drift. For example,
    // (0, 3, 4) has squared length 25 and is scaled by 1/5 to (0, 0.6, 0.8).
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
      // A zero vector stays zero. This is reported through Debug, and the method returns false
      // instead of dividing by zero.
      Debug.error("Cannot normalize zero vector!");
      return false;
    }
  }
  
  @NotNull
  @Override
  public IVector3D getScaled(final double s)
  {
    return new ImmutableVector3D(s * x, s * y, s * z);
  }
  
  @NotNull
  @Override
  public IVector3D plus(@NotNull final IVector3D v)
  {
    return new ImmutableVector3D(x + v.getX(), y + v.getY(), z + v.getZ());
  }
  
  @NotNull
  @Override
  public IPoint3D plus(@NotNull final IPoint3D v)
  {
    return new ImmutablePoint3D(x + v.getX(), y + v.getY(), z + v.getZ());
  }
  
  @NotNull
  @Override
  public IPoint3D minus(@NotNull final IPoint3D v)
  {
    return new ImmutablePoint3D(x - v.getX(), y - v.getY(), z - v.getZ());
  }
  
  @NotNull
  @Override
  public IVector3D minus(@NotNull final IVector3D v)
  {
    return new ImmutableVector3D(x - v.getX(), y - v.getY(), z - v.getZ());
  }
  
  @Override
  public double mult(@NotNull final IVector3D v)
  {
    return x * v.getX() + y * v.getY() + z * v.getZ();
  }
  
  @NotNull
  @Override
  public IVector3D cross(@NotNull final IVector3D v)
  {
    final double x2 = v.getX();
    final double y2 = v.getY();
    final double z2 = v.getZ();
    // Right-handed cross product: (1, 0, 0) x (0, 1, 0) = (0, 0, 1).
    return new ImmutableVector3D(y * z2 - z * y2, z * x2 - x * z2, x * y2 - y * x2);
  }
  
  @NotNull
  @Override
  public IVector3D getTransformed(@NotNull final Transformation3D trafo)
  {
    return trafo.mult(this);
  }
  
  /**
   * Adds a different Vector to this Vector
   * 
   * @param v the other vector
   */
  public void add(@NotNull final Vector3D v)
  {
    add(v.x, v.y, v.z);
  }
  
  /**
   * Returns the sum of this vector and a different vector as a new vector
   * 
   * @param v the other vector
   * @return the sum vector
   */
  @NotNull
  public Vector3D plus(@NotNull final Vector3D v)
  {
    // Works on a copy, so neither operand changes.
    final Vector3D result = new Vector3D(this);
    result.add(v);
    return result;
  }
  
  /**
   * Adds this vector to a point and returns the result as a new point
   * 
   * @param v the point
   */
  @NotNull
  public Point3D plus(@NotNull final Point3D v)
  {
    final Point3D result = new Point3D(v);
    result.add(this);
    return result;
  }
  
  /**
   * Subtracts a different Vector to this Vector
   * 
   * @param v the other vector
   */
  public void sub(@NotNull final Vector3D v)
  {
    sub(v.x, v.y, v.z);
  }
  
  /**
   * Subtracts a point from this vector and returns the result as a new point
   * 
   * @param p the other point
   */
  @NotNull
  public Point3D minus(@NotNull final Point3D p)
  {
    // Computes this - p as a point. For this = (5, 5, 5) and p = (1, 2, 3), the result is (4, 3,
    // 2).
    final Point3D result = new Point3D(this);
    result.sub(p.x, p.y, p.z);
    return result;
  }
  
  /**
   * Subtracts a different Vector from this Vector.<br> The result can be used as another Vector
   * describing the distance between two points
   * 
   * @param v the other vector
   */
  @NotNull
  public Vector3D minus(@NotNull final Vector3D v)
  {
    final Vector3D result = new Vector3D(this);
    result.sub(v);
    return result;
  }
  
  /**
   * multiplication as known from vectors (called inner product or dot product)
   * 
   * @param v other vector
   */
  public double mult(@NotNull final Vector3D v)
  {
    return x * v.x + y * v.y + z * v.z;
  }
  
  /**
   * Cross Product
   * 
   * @param v the other vector
   */
  @NotNull
  public Vector3D cross(@NotNull final Vector3D v)
  {
    // Same right-handed formula as the IVector3D overload, but returns a mutable Vector3D.
    return new Vector3D(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
  }
  
  @NotNull
  @Override
  public Vector3D mult(final double s)
  {
    return new Vector3D(s * x, s * y, s * z);
  }
  
  /**
   * Returns a String representation of this Vector3D
   * 
   * @return a String correspondent with the Vector's content
   */
  @NotNull
  @Override
  public String toString()
  {
    return IVector3D.toString(this);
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
    return super.clone();
  }
  
  /**
   * Get a clone of this vector
   * 
   * @return clone of this vector
   */
  @NotNull
  public Vector3D getClone()
  {
    try
    {
      return (Vector3D)clone();
    }
    catch (final CloneNotSupportedException cnse)
    {
      // Unreachable while clone() succeeds; reaching it signals a broken class setup.
      throw new InternalError();
    }
  }
  
  /**
   * @param _vec a vector (in the 3D form)
   * @return The length (aka magnitude) of the given vector
   */
  public static double getLength(@NotNull final Coordinates3D _vec)
  {
    return getLength(_vec.getX(), _vec.getY(), _vec.getZ());
  }
  
  /**
   * @param _dx x component of the vector
   * @param _dy y component of the vector
   * @param _dz z component of the vector
   * @return the length (aka magnitude) of a 3D vector with the given components.
   */
  public static double getLength(final double _dx, final double _dy, final double _dz)
  {
    return Math.sqrt(_dx * _dx + _dy * _dy + _dz * _dz);
  }
  
  /**
   * Calculate the squared length of a vector.<br> For comparisons between different vector
   * lengths, the squared length is generally preferred because it does not require
   * {@link Math#sqrt(double)}.
   * 
   * @param _vec a vector (in the 3D form)
   * @return the squared length (magnitude) of a 3D vector with the given
   *         components.
   */
  public static double getLengthSquared(@NotNull final Coordinates3D _vec)
  {
    return getLengthSquared(_vec.getX(), _vec.getY(), _vec.getZ());
  }
  
  /**
   * Calculate the squared length of a vector.<br> For comparisons between different vector
   * lengths, the squared length is generally preferred because it does not require
   * {@link Math#sqrt(double)}.
   * 
   * @param _dx x component of the vector
   * @param _dy y component of the vector
   * @param _dz z component of the vector
   * @return the squared length (magnitude) of a 3D vector with the given
   *         components.
   */
  public static double getLengthSquared(final double _dx, final double _dy, final double _dz)
  {
    return _dx * _dx + _dy * _dy + _dz * _dz;
  }
  
  @Override
  public double get(@NotNull final Coordinate coord)
  {
    // W is 0 because a vector carries direction, not position. A 2D-only caller sees z as well.
    switch (coord)
    {
      case X:
        return x;
      case Y:
        return y;
      case Z:
        return z;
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
  public boolean equals(final Object obj)
  {
    // Equality follows the shared IVector3D rule rather than the concrete class.
    return IVector3D.equals(this, obj);
  }
  
  @Override
  public int hashCode()
  {
    return Coordinates3D.hash(this);
  }
}
