/*
 * Holds x, y and w in final fields, so getCopy can hand back the instance itself; other behaviour
 * is inherited from IHomCoords2D.AbstractBase.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * 2D homogeneous coordinates which never change.
 */
public final class ImmutableHomCoords2D extends IHomCoords2D.AbstractBase {
  private static final long serialVersionUID = -3141592781649225411L;

  private final double x;
  private final double y;
  private final double w;

  public ImmutableHomCoords2D(double x, double y, double w) {
    this.x = x;
    this.y = y;
    this.w = w;
  }

  /**
   * Copy homogeneous coordinates. A point gives w = 1, a vector w = 0.
   */
  public ImmutableHomCoords2D(@NotNull Coordinates c) {
    // Reading through get accepts any Coordinates: an IVector3D (3, 4, 5) answers W with 0 and
    // becomes (3, 4 | 0), its z being dropped.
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

  @NotNull
  @Override
  public IHomCoords2D getCopy() {
    return this;
  }
}
