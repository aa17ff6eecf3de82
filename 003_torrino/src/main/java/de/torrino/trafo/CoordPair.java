package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * Mutable base of 2D points and vectors: a pair of x and y.
 */
public abstract class CoordPair implements Coordinates2D, MutableCoordinates, Cloneable, java.io.Serializable {
  /**
   * Keep this value stable, or instances serialized before a change will no longer deserialize.
   */
  private static final long serialVersionUID = 3402738573437347567L;

  /**
   * Public for direct access; the getters and setters work on the same fields.
   */
  public double x;
  public double y;

  /** Pair at the origin (0,0). */
  protected CoordPair() {
  }

  protected CoordPair(@NotNull CoordPair c) {
    // Reads the fields directly; the Coordinates2D overload goes through the getters.
    this(c.x, c.y);
  }

  protected CoordPair(@NotNull Coordinates2D c) {
    this(c.getX(), c.getY());
  }

  protected CoordPair(double x, double y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  /**
   * Set x and y. Z and W cannot be set, they are fixed by the point or vector type.
   */
  @Override
  public void set(@NotNull Coordinate coord, double value) {
    // Only X and Y are stored here. Any other coordinate, such as Z or W, throws
    // IllegalArgumentException.
    switch (coord) {
      case X: x = value; break;
      case Y: y = value; break;
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  /** Copy x and y. */
  @Override
  public void setFrom(@NotNull Coordinates c) {
    // Only X and Y are read from c; any further coordinates of c are ignored.
    x = c.get(Coordinate.X);
    y = c.get(Coordinate.Y);
  }

  public void setFrom(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** Add the given deltas to the coordinates. */
  public void add(double dx, double dy) {
    x += dx;
    y += dy;
  }

  /** Subtract the given deltas from the coordinates. */
  public void sub(double dx, double dy) {
    x -= dx;
    y -= dy;
  }

  /** Subtract the coordinates of {@code c}. */
  public void sub(@NotNull CoordPair c) {
    sub(c.x, c.y);
  }

  /** Multiply all coordinates with the factor {@code s}. */
  public void scale(double s) {
    x *= s;
    y *= s;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // A shallow copy is enough for the fields here, since they are only doubles.
    return super.clone();
  }
}
