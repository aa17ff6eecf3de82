/*
 * Keeps x and y in final fields, copied once from raw values, from Coordinates2D, from any
 * Coordinates or from an AWT Point2D; getCopy therefore returns the point itself.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 2D point whose coordinates never change.
 */
public final class ImmutablePoint2D extends IPoint2D.AbstractBase {
  private static final long serialVersionUID = -5640116542213165520L;

  private final double x;
  private final double y;

  public ImmutablePoint2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public ImmutablePoint2D(@NotNull Coordinates2D p) {
    this(p.getX(), p.getY());
  }

  /** Point from the x and y of any coordinates. */
  public ImmutablePoint2D(@NotNull Coordinates p) {
    // A Coordinates2D argument picks the more specific constructor above at compile time; other
    // Coordinates give x and y just as get returns them.
    this(p.get(Coordinate.X), p.get(Coordinate.Y));
  }

  public ImmutablePoint2D(@NotNull java.awt.geom.Point2D p) {
    this(p.getX(), p.getY());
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
  public IPoint2D getCopy() {
    return this;
  }
}
