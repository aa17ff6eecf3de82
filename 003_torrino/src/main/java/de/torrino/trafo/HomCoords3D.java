package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;
import de.torrino.math.MathUtil;

/**
 * A 3D homogenous coordinate
 * <p>
 * Defaults to a point, i.e. w=1.
 * </p>
 * <p>
 * Vectors are 3D coordinates with w=0.
 * </p>
 */
public class HomCoords3D extends IHomCoords3D.AbstractBase implements Cloneable, MutableCoordinates
{
  /** Generated serial version UID */
  private static final long serialVersionUID = 2584687169405297557L;

  /** clonning factory */
  public final static Function1<HomCoords3D, IHomCoords3D> CLONER = HomCoords3D::new;

  /**
   * The x coordinate
   */
  public double x;
  /**
   * The y coordinate
   */
  public double y;
  /**
   * The z coordinate
   */
  public double z;
  /**
   * The weight/length coordinate
   */
  public double w;

  /**
   * Constructs a uninitialized/invalid point
   */
  public HomCoords3D()
  {
  }

  /**
   * Constructs a custom point
   */
  public HomCoords3D(double x, double y, double z, double w)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  /**
   * Constructs a custom point
   */
  public HomCoords3D(double x, double y, double z)
  {
    // A coordinate given without a weight is a point, so w defaults to 1.
    this(x, y, z, 1);
  }

  /**
   * Constructs a copy
   */
  public HomCoords3D(@NotNull Coordinates coordinates)
  {
    this(coordinates.get(Coordinate.X), coordinates.get(Coordinate.Y), coordinates.get(Coordinate.Z), coordinates.get(Coordinate.W));
  }

  /**
   * Constructs a copy
   */
  public HomCoords3D(@NotNull IHomCoords3D coords)
  {
    this(coords.getX(), coords.getY(), coords.getZ(), coords.getW());
  }

  /**
   * Constructs a copy
   */
  public HomCoords3D(@NotNull IHomCoords2D coords)
  {
    // The 2D coordinate is placed in the z = 0 plane, and its w is kept, so a 2D vector stays a
    // vector.
    this(coords.getX(), coords.getY(), 0, coords.getW());
  }

  /**
   * Constructs a copy
   */
  public HomCoords3D(@NotNull HomCoords3D coords)
  {
    this(coords.x, coords.y, coords.z, coords.w);
  }

  /**
   * Constructs a copy
   */
  public HomCoords3D(@NotNull HomCoords2D coords)
  {
    this(coords.x, coords.y, 0, coords.w);
  }

  /**
   * Constructs a point.
   */
  public HomCoords3D(@NotNull IPoint2D point)
  {
    // A plain point always gets w = 1, so dividing by w gives back the same x and y.
    this(point.getX(), point.getY(), 0, 1);
  }

  /**
   * Constructs a point.
   */
  public HomCoords3D(@NotNull IPoint3D point)
  {
    this(point.getX(), point.getY(), point.getZ(), 1);
  }

  /**
   * Constructs a custom point.
   *
   * @param w extra weight multiplied to the coordinate values
   */
  public HomCoords3D(@NotNull IPoint2D point, double w)
  {
    this(point.getX(), point.getY(), 0, w);
  }

  /**
   * Constructs a custom point.
   *
   * @param w extra weight multiplied to the coordinate values
   */
  public HomCoords3D(@NotNull Coordinates3D point, double w)
  {
    this(point.getX(), point.getY(), point.getZ(), w);
  }

  @Override
  public void set(@NotNull Coordinate coordinate, double x)
  {
    switch (coordinate)
    {
      case X:
        this.x = x;
        break;
      case Y:
        this.y = x;
        break;
      case Z:
        this.z = x;
        break;
      case W:
        this.w = x;
        break;
    }
  }

  @Override
  public void setFrom(@NotNull Coordinates coordinates)
  {
    this.x = coordinates.get(Coordinate.X);
    this.y = coordinates.get(Coordinate.Y);
    this.z = coordinates.get(Coordinate.Z);
    this.w = coordinates.get(Coordinate.W);
  }

  /**
   * Set coordinates.
   *
   * @param coords the coordiante values
   */
  public void setFrom(@NotNull Coordinates4D coords)
  {
    this.x = coords.getX();
    this.y = coords.getY();
    this.z = coords.getZ();
    this.w = coords.getW();
  }

  /**
   * Set coordinates.
   */
  public void setFrom(double x, double y, double z, double w)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  /**
   * Gets the internal x value.
   */
  public double getX()
  {
    return this.x;
  }

  /**
   * Gets the internal y value.
   */
  public double getY()
  {
    return this.y;
  }

  /**
   * Gets the internal z value.
   */
  public double getZ()
  {
    return this.z;
  }

  /**
   * Gets the internal weight/length.
   */
  public double getW()
  {
    return this.w;
  }

  /**
   * Returns if this coordinate is a vector, i.e. w=0.
   * @return if this coordinate is a vector
   */
  public boolean isVector()
  {
    // This is an exact comparison, so any nonzero w, however tiny, counts as a point.
    return (this.w == 0);
  }

  /**
   * Get a live, read-only view of the projected point, i.e. the coordinates divided by w.
   * Check {@link #isVector()} first: a vector gives infinite or NaN coordinates.
   *
   * @return the point view
   */
  @NotNull
  public IPoint3D viewOnlyPoint3D()
  {
    return new IPoint3D.AbstractBase()
    {
      private static final long serialVersionUID = -1046326484716395113L;

      @Override
      public double getX()
      {
        return x / w;
      }

      @Override
      public double getY()
      {
        return y / w;
      }

      @Override
      public double getZ()
      {
        return z / w;
      }
    };
  }

  /**
   * Convert to 3D point. The point may be invalid. Check {@link #isVector()} first.
   *
   * @return the point.
   */
  @Override
  @NotNull
  public IPoint3D toPoint3D()
  {
    // A vector has no Cartesian position, so it maps to the INVALID constant instead of dividing
    // by zero.
    if (this.w != 0)
    {
      // Divide once and multiply three times. For example, (2,4,6|2) gives s = 0.5 and the point
      // (1,2,3).
      double s = 1 / this.w;
      return new ImmutablePoint3D(this.x * s, this.y * s, this.z * s);
    }
    return IPoint3D.INVALID;
  }

  /**
   * Convert to 3D vector. The vector may be invalid. Check {@link #isVector()} first.
   *
   * @return the vector.
   */
  @Override
  @NotNull
  public IVector3D toVector3D()
  {
    return (this.w == 0) ? new ImmutableVector3D(this.x, this.y, this.z) : IVector3D.INVALID;
  }

  /**
   * Convert to 3D point. Check {@link #isVector()} first.
   *
   * @return the point or null.
   */
  @Nullable
  public Point3D toPoint()
  {
    // Unlike toPoint3D(), this returns null for a vector rather than an INVALID constant.
    if (this.w != 0)
    {
      double s = 1 / this.w;
      return new Point3D(this.x * s, this.y * s, this.z * s);
    }
    return null;
  }

  /**
   * Convert to 2D point. Check {@link #isVector()} first.
   *
   * @return the point or null.
   */
  @Nullable
  public Point2D toPoint2D()
  {
    if (this.w != 0)
    {
      double s = 1 / this.w;
      // z is dropped after dividing by w, so (2,4,6|2) becomes the 2D point (1,2).
      return new Point2D(this.x * s, this.y * s);
    }
    return null;
  }

  /**
   * Convert to 3D vector. The vector may be invalid. Check {@link #isVector()} first.
   *
   * @return the vector.
   */
  @NotNull
  public Vector3D toVector()
  {
    // x, y and z are used as they are, whatever w is.
    return new Vector3D(this.x, this.y, this.z);
  }

  /**
   * Add otherCoords
   *
   * @param otherCoords the coordinates to add
   * @return the sum
   */
  @NotNull
  public HomCoords3D plus(@NotNull HomCoords3D otherCoords) {
    // Summing homogeneous coordinates also sums w. (0,0,0|1) + (2,2,2|1) = (2,2,2|2), which is the
    // midpoint (1,1,1), while a point plus a vector (w = 0) keeps the point's w.
    return new HomCoords3D(x + otherCoords.x, y + otherCoords.y, z + otherCoords.z, w + otherCoords.w);
  }

  /**
   * Add otherCoords
   *
   * @param otherCoords the coordinates to add
   */
  public void add(@NotNull HomCoords3D otherCoords) {
    x += otherCoords.x;
    y += otherCoords.y;
    z += otherCoords.z;
    w += otherCoords.w;
  }

  /** Add all components of {@code c}, including w. */
  public void add(@NotNull IHomCoords3D c) {
    add(c.getX(), c.getY(), c.getZ(), c.getW());
  }

  public void add(double dx, double dy, double dz, double dw) {
    x += dx;
    y += dy;
    z += dz;
    w += dw;
  }

  /**
   * Subtract otherCoords
   *
   * @param otherCoords the coordinates to subtract
   */
  public void sub(@NotNull HomCoords3D otherCoords) {
    x -= otherCoords.x;
    y -= otherCoords.y;
    z -= otherCoords.z;
    w -= otherCoords.w;
  }

  /**
   * Multiplies this point by a custom factor. This means every coordinate value is multiplied.
   *
   * @param extraWeight the extra weight or multiplication factor.
   * @return the multiplied point
   */
  @NotNull
  public HomCoords3D mult(double extraWeight)
  {
    // Multiplying all four values by a nonzero factor leaves the represented point unchanged:
    // (1,2,3|1) * 2 = (2,4,6|2) is still (1,2,3). A factor of 0 turns it into a zero vector.
    return new HomCoords3D(this.x * extraWeight, this.y * extraWeight, this.z * extraWeight, this.w * extraWeight);
  }

  /**
   * Multiplies this point by a custom factor. This means every coordinate value is multiplied.
   *
   * @param extraWeight the extra weight or multiplication factor.
   */
  public void multBy(double extraWeight)
  {
    this.x *= extraWeight;
    this.y *= extraWeight;
    this.z *= extraWeight;
    this.w *= extraWeight;
  }

  /**
   * Multiplies this point by a custom factor. The weight is not multiplied.
   *
   * @param factor the multiplication factor.
   * @return the multiplied point
   */
  @NotNull
  public HomCoords3D scale(double factor)
  {
    // w is kept, so the Cartesian point is scaled about the origin. For example, (2,4,6|2) with
    // factor 2 gives (4,8,12|2), which is the point (2,4,6).
    return new HomCoords3D(this.x * factor, this.y * factor, this.z * factor, this.w);
  }

  /**
   * Multiplies this point by a custom factor. The weight is not multiplied.
   *
   * @param factor the multiplication factor.
   */
  public void scaleBy(double factor)
  {
    this.x *= factor;
    this.y *= factor;
    this.z *= factor;
  }

  /**
   * Translate (i.e. add a vector).
   *
   * @param vector the translation vector.
   * @return the translated point
   */
  @NotNull
  public HomCoords3D translate(@NotNull IVector3D vector)
  {
    return translate(vector.getX(), vector.getY(), vector.getZ());
  }

  /**
   * Translate (i.e. add a vector).
   *
   * @param tx x translation component
   * @param ty y translation component
   * @param tz z translation component
   * @return the translated point
   */
  @NotNull
  public HomCoords3D translate(double tx, double ty, double tz)
  {
    // The offset is weighted by w, so the Cartesian point moves by exactly (tx,ty,tz) whatever its
    // weight. (2,0,0|2) moved by tx = 1 gives (4,0,0|2), which is the point (2,0,0). A vector (w =
    // 0) is left unchanged.
    return new HomCoords3D(this.x + this.w * tx, this.y + this.w * ty, this.z + this.w * tz, this.w);
  }

  /**
   * Translate (i.e. add a vector). Modifies this object.
   *
   * @param vector the translation vector
   */
  public void translateBy(@NotNull IVector3D vector)
  {
    translateBy(vector.getX(), vector.getY(), vector.getZ());
  }

  /**
   * Translate (i.e. add a vector). Modifies this object.
   *
   * @param tx x translation component
   * @param ty y translation component
   * @param tz z translation component
   */
  public void translateBy(double tx, double ty, double tz)
  {
    // As in translate(), the offset is multiplied by w, so vectors are not moved.
    this.x += this.w * tx;
    this.y += this.w * ty;
    this.z += this.w * tz;
  }

  /**
   * Checks if this point is sane, t.i. all coordinates are not infinity, all coordinates are not NaN, w != 0.
   *
   * @return true if this coordinates are sane
   */
  @Override
  public boolean isSane()
  {
    // w != 0 is tested first, so a vector is never sane here.
    return (this.w != 0 && MathUtil.isSane(this.x) && MathUtil.isSane(this.y) && MathUtil.isSane(this.z) && MathUtil.isSane(this.w));
  }

  @Override
  public Object clone()
  {
    try
    {
      // A shallow copy is enough because all four fields are primitives.
      return super.clone(); /* all data are primitive */
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(); /* Should never happen, supports cloneable */
    }
  }

  @Override
  public double get(@NotNull Coordinate coordinate)
  {
    switch (coordinate)
    {
      case X:
        return this.x;
      case Y:
        return this.y;
      case Z:
        return this.z;
      case W:
        return this.w;
      // This is reached only for a coordinate other than X, Y, Z or W.
      default:
        throw new IllegalArgumentException("coord is invalid: " + coordinate);
    }
  }

  @NotNull
  public IHomCoords3D getCopy()
  {
    // The copy is an immutable type, not another HomCoords3D.
    return new ImmutableHomCoords3D(this);
  }
}
