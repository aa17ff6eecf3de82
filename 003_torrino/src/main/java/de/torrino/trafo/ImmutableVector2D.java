/*
 * Keeps x and y in final fields, copied once from raw values or from Coordinates2D, so getCopy
 * returns the vector itself.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 2D vector whose coordinates never change.
 */
public final class ImmutableVector2D extends IVector2D.AbstractBase {
  private static final long serialVersionUID = 2546010658337036395L;

  private final double x;
  private final double y;

  public ImmutableVector2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public ImmutableVector2D(@NotNull Coordinates2D v) {
    this(v.getX(), v.getY());
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @NotNull
  @Override
  public IVector2D getCopy() {
    return this;
  }
}
