/*
 * Represents a 2D scaling about the origin with two final factors and no shear or translation.
 * Besides the matrix getters it offers shortcuts for composing with another Scaling2D.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 2D scaling by (sx, sy) with the origin as center.
 */
public class Scaling2D extends AbstractBasicTransformation2D {
  private static final long serialVersionUID = -6019405186384633395L;

  private final double sx;
  private final double sy;

  public Scaling2D(double sx, double sy) {
    this.sx = sx;
    this.sy = sy;
  }

  public double getScaleX() {
    return sx;
  }

  public double getScaleY() {
    return sy;
  }

  @Override
  public double getXX() {
    return sx;
  }

  @Override
  public double getXY() {
    return 0;
  }

  @Override
  public double getXW() {
    return 0;
  }

  @Override
  public double getYX() {
    return 0;
  }

  @Override
  public double getYY() {
    return sy;
  }

  @Override
  public double getYW() {
    return 0;
  }

  /**
   * Diagonal matrices multiply factor by factor; for example (2, 3) times (4, 0.5) gives (8, 1.5),
   * which is passed to Transformation2D.createScaling.
   */
  @Override
  public Transformation2D specialMultRight(@NotNull Scaling2D scaling) {
    return Transformation2D.createScaling(sx * scaling.sx, sy * scaling.sy);
  }

  /**
   * Products of scalings commute, so multiplying on the left gives the same result as on the
   * right.
   */
  @Override
  public Transformation2D specialMultLeft(@NotNull Scaling2D scaling) {
    return specialMultRight(scaling);
  }

  @Override
  public double getDeterminant() {
    return sx * sy;
  }
}
