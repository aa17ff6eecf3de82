/*
 * Holds a fixed linear 2D map whose four final coefficients are set once by the constructor, while
 * the translation column is reported as zero.
 */
package de.torrino.trafo;

/**
 * A linear 2D transformation given by its 2x2 matrix {@code [xx xy; yx yy]}.
 */
public class Matrix2X2 extends AbstractBasicTransformation2D {
  private static final long serialVersionUID = -2225407839839447046L;

  private final double xx;
  private final double xy;
  private final double yx;
  private final double yy;

  public Matrix2X2(double xx, double xy, double yx, double yy) {
    this.xx = xx;
    this.xy = xy;
    this.yx = yx;
    this.yy = yy;
  }

  @Override
  public double getXX() {
    return xx;
  }

  @Override
  public double getXY() {
    return xy;
  }

  /**
   * There is no translation column, so xw and yw are always 0 and the origin maps to itself.
   */
  @Override
  public double getXW() {
    return 0;
  }

  @Override
  public double getYX() {
    return yx;
  }

  @Override
  public double getYY() {
    return yy;
  }

  @Override
  public double getYW() {
    return 0;
  }
}
