package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 3D vector whose coordinates never change.
 */
public final class ImmutableVector3D extends IVector3D.AbstractBase {
  private static final long serialVersionUID = 7391286316416931781L;

  private final double x;
  private final double y;
  private final double z;

  public ImmutableVector3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Reads x, y and z, while the Coordinates2D overload below forces z to 0.
   */
  public ImmutableVector3D(@NotNull Coordinates3D v) {
    this(v.getX(), v.getY(), v.getZ());
  }

  /** Vector from 2D coordinates, z becomes 0. */
  public ImmutableVector3D(@NotNull Coordinates2D v) {
    // z is 0 even if p is 3D but typed as Coordinates2D.
    this(v.getX(), v.getY(), 0);
  }

  /** Vector from 2D coordinates and a z coordinate. */
  public ImmutableVector3D(@NotNull Coordinates2D v, double z) {
    this(v.getX(), v.getY(), z);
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

  @NotNull
  @Override
  public IVector3D getCopy() {
    // Immutable, so returning this is the copy.
    return this;
  }
}
