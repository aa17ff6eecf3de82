package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

/**
 * Mutable 2D homogeneous coordinates (x, y, w).
 */
public class HomCoords2D extends IHomCoords2D.AbstractBase implements Cloneable, MutableCoordinates {
  private static final long serialVersionUID = 5094186413735185215L;

  /**
   * Null maps to null. Other values are copied through get(X), get(Y) and get(W), so the source
   * must answer W.
   */
  public static final Function1<HomCoords2D, IHomCoords2D> CLONER = c -> c != null ? new HomCoords2D(c) : null;

  public double x;
  public double y;
  public double w;

  /** Zero vector (0, 0 | 0). */
  public HomCoords2D() {
  }

  public HomCoords2D(double x, double y, double w) {
    this.x = x;
    this.y = y;
    this.w = w;
  }

  /** Point (x, y | 1). */
  public HomCoords2D(double x, double y) {
    // w = 1 marks a point. w = 0 would make a direction.
    this(x, y, 1);
  }

  /**
   * Copy homogeneous coordinates. A point gives w = 1, a vector w = 0.
   */
  public HomCoords2D(@NotNull Coordinates c) {
    // z is never read, so a 3D source loses it.
    this(c.get(Coordinate.X), c.get(Coordinate.Y), c.get(Coordinate.W));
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
  public double getW() {
    return w;
  }

  @Override
  public void set(@NotNull Coordinate coord, double value) {
    switch (coord) {
      case X: x = value; break;
      case Y: y = value; break;
      case W: w = value; break;
      // There is no z field, so setting Z throws just like an unknown constant.
      default: throw new IllegalArgumentException("coord is invalid: " + coord);
    }
  }

  @Override
  public void setFrom(@NotNull Coordinates c) {
    x = c.get(Coordinate.X);
    y = c.get(Coordinate.Y);
    w = c.get(Coordinate.W);
  }

  public void setFrom(double x, double y, double w) {
    this.x = x;
    this.y = y;
    this.w = w;
  }

  /** Add all components of {@code c}, including w. */
  public void add(@NotNull IHomCoords2D c) {
    add(c.getX(), c.getY(), c.getW());
  }

  public void add(double dx, double dy, double dw) {
    x += dx;
    y += dy;
    w += dw;
  }

  /** Subtract all components of {@code c}, including w. */
  public void sub(@NotNull IHomCoords2D c) {
    x -= c.getX();
    y -= c.getY();
    w -= c.getW();
  }

  /** Translate the projected point by (tx, ty): the translation is scaled by w. */
  public void translateBy(double tx, double ty) {
    // The projected point is (x/w, y/w), so adding w*t moves it by exactly t. Example: (2, 4 | 2)
    // is (1, 2), and translateBy(1, 0) gives (4, 4 | 2), which is (2, 2).
    x += w * tx;
    y += w * ty;
  }

  /** Multiply all components, including w, so the projected point stays the same. */
  public void multBy(double factor) {
    x *= factor;
    y *= factor;
    w *= factor;
  }

  @Override
  public boolean isSane() {
    // w = 0 is a direction and cannot be projected, so it is not sane even with finite x and y.
    return w != 0 && super.isSane();
  }

  @Override
  public Object clone() {
    try {
      // All fields are primitives, so the shallow copy is independent of the original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because this class implements Cloneable.
      throw new InternalError(e);
    }
  }
}
