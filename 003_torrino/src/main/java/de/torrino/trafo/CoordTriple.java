package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * Mutable base of 3D points and vectors: a triple of x, y and z.
 */
public abstract class CoordTriple implements Coordinates3D, MutableCoordinates, Cloneable, java.io.Serializable {
  /**
   * Keep this value stable, or instances serialized before a change will no longer deserialize.
   */
  private static final long serialVersionUID = -2383423498716353474L;

  /**
   * Public for direct access; the getters and setters work on the same fields.
   */
  public double x;
  public double y;
  public double z;

  /** Triple at the origin (0,0,0). */
  protected CoordTriple() {
  }

  protected CoordTriple(@NotNull CoordTriple c) {
    // Reads the fields directly; the Coordinates3D overload goes through the getters.
    this(c.x, c.y, c.z);
  }

  protected CoordTriple(@NotNull Coordinates3D c) {
    this(c.getX(), c.getY(), c.getZ());
  }

  /** Copies x and y, z becomes 0. */
  protected CoordTriple(@NotNull Coordinates2D c) {
    // A 2D input is placed in the z = 0 plane.
    this(c.getX(), c.getY(), 0);
  }

  protected CoordTriple(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public double getZ() {
    return z;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  /**
   * Set x, y and z. W cannot be set, it is fixed by the point or vector type.
   */
  @Override
  public void set(@NotNull Coordinate coord, double value) {
    // Only X, Y and Z are stored here. W, or any other coordinate, throws
    // IllegalArgumentException.
    switch (coord) {
      case X: x = value; break;
      case Y: y = value; break;
      case Z: z = value; break;
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /** Copy x, y and z. */
  @Override
  public void setFrom(@NotNull Coordinates c) {
    // Reads X, Y and Z from c; any further coordinates of c are ignored.
    x = c.get(Coordinate.X);
    y = c.get(Coordinate.Y);
    z = c.get(Coordinate.Z);
  }

  /** Copy x and y, and set z. */
  public void setFrom(@NotNull Coordinates2D c, double z) {
    // z comes from the argument, not from c, so any z of a richer c is not used.
    setFrom(c.getX(), c.getY(), z);
  }

  public void setFrom(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Add the given deltas to the coordinates. */
  public void add(double dx, double dy, double dz) {
    x += dx;
    y += dy;
    z += dz;
  }

  /** Subtract the given deltas from the coordinates. */
  public void sub(double dx, double dy, double dz) {
    x -= dx;
    y -= dy;
    z -= dz;
  }

  /** Multiply all coordinates with the factor {@code s}. */
  public void scale(double s) {
    x *= s;
    y *= s;
    z *= s;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // A shallow copy is enough for the fields here, since they are only doubles.
    return super.clone();
  }
}
