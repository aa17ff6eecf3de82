/*
 * Represents the affine 2D map (x, y) -> (sx·x + tx, sy·y + ty) with four final values. The matrix
 * getters expose them as a diagonal linear part plus a translation column, with the off-diagonal
 * entries fixed at 0.
 */
package de.torrino.trafo;

/**
 * A 2D scaling by (sx, sy) followed by a translation by (tx, ty).
 */
public class ScaleAndTranslate2D extends AbstractBasicTransformation2D {
  private static final long serialVersionUID = 3212474339155406411L;

  private final double sx;
  private final double sy;
  private final double tx;
  private final double ty;

  public ScaleAndTranslate2D(double sx, double sy, double tx, double ty) {
    this.sx = sx;
    this.sy = sy;
    this.tx = tx;
    this.ty = ty;
  }

  public double getScaleX() {
    return sx;
  }

  public double getScaleY() {
    return sy;
  }

  public double getTranslateX() {
    return tx;
  }

  public double getTranslateY() {
    return ty;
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
    return tx;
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
    return ty;
  }

  /**
   * Translation does not change area, so only the diagonal counts; for example sx = 2, sy = -3
   * gives -6, the sign showing a flip.
   */
  @Override
  public double getDeterminant() {
    return sx * sy;
  }
}
