package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * 3D homogeneous coordinates which never change.
 */
public final class ImmutableHomCoords3D extends IHomCoords3D.AbstractBase {
  private static final long serialVersionUID = 1720587418232650937L;

  private final double x;
  private final double y;
  private final double z;
  private final double w;

  public ImmutableHomCoords3D(double x, double y, double z, double w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  /**
   * Copy homogeneous coordinates. A point gives w = 1, a vector w = 0, 2D coordinates give z = 0.
   */
  public ImmutableHomCoords3D(@NotNull Coordinates c) {
    // All four values are read through get, so a 2D source must answer Z. Its Z is 0 per the
    // comment above.
    this(c.get(Coordinate.X), c.get(Coordinate.Y), c.get(Coordinate.Z), c.get(Coordinate.W));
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

  @Override
  public double getW() {
    return w;
  }

  @NotNull
  @Override
  public IHomCoords3D getCopy() {
    // Immutable, so sharing the instance is the copy.
    return this;
  }
}
