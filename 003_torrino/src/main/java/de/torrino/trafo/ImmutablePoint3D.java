package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 3D point whose coordinates never change.
 */
public final class ImmutablePoint3D extends IPoint3D.AbstractBase {
  private static final long serialVersionUID = -3529263541098411652L;

  private final double x;
  private final double y;
  private final double z;

  public ImmutablePoint3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public ImmutablePoint3D(@NotNull Coordinates3D p) {
    this(p.getX(), p.getY(), p.getZ());
  }

  /** Point from 2D coordinates, z becomes 0. */
  public ImmutablePoint3D(@NotNull Coordinates2D p) {
    // z is fixed to 0 and is not read from p.
    this(p.getX(), p.getY(), 0);
  }

  /** Point from 2D coordinates and a z coordinate. */
  public ImmutablePoint3D(@NotNull Coordinates2D p, double z) {
    this(p.getX(), p.getY(), z);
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
  public IPoint3D getCopy() {
    // Immutable, so sharing is safe as a copy.
    return this;
  }

  /**
   * @return the point in the middle between {@code p1} and {@code p2}
   */
  @NotNull
  public static IPoint3D getMiddlePoint(@NotNull Coordinates3D p1, @NotNull Coordinates3D p2) {
    // Example: (0,0,0) and (2,4,6) give (1,2,3). Sums of two values near Double.MAX_VALUE overflow
    // to infinity before the halving.
    return new ImmutablePoint3D(0.5 * (p1.getX() + p2.getX()),
                                0.5 * (p1.getY() + p2.getY()),
                                0.5 * (p1.getZ() + p2.getZ()));
  }
}
