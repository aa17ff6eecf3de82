package de.torrino.trafo;

import de.torrino.annotation.NotNull;

import java.awt.geom.AffineTransform;

/**
 * An affine 2D transformation given by its matrix {@code [xx xy xw; yx yy yw]}. The elements can be changed.
 */
public class Matrix3X2 extends AbstractBasicTransformation2D {
  private static final long serialVersionUID = 6342815779013441357L;

  private double xx;
  private double xy;
  private double xw;
  private double yx;
  private double yy;
  private double yw;

  /**
   * The argument order is xx, xy, xw, yx, yy, yw, the same order the array constructor expects.
   */
  public Matrix3X2(double xx, double xy, double xw, double yx, double yy, double yw) {
    this.xx = xx;
    this.xy = xy;
    this.xw = xw;
    this.yx = yx;
    this.yy = yy;
    this.yw = yw;
  }

  /** Copy the matrix of a transformation. */
  public Matrix3X2(@NotNull Transformation2D t) {
    this(t.getXX(), t.getXY(), t.getXW(), t.getYX(), t.getYY(), t.getYW());
  }

  /** Copy the x and y rows of a 3D transformation, without its z and projective parts. */
  public Matrix3X2(@NotNull Transformation3D t) {
    // Takes XW and YW from the 3D transformation. Its z column, z row and w row are dropped.
    this(t.getXX(), t.getXY(), t.getXW(), t.getYX(), t.getYY(), t.getYW());
  }

  /** @param m the 6 values {@code xx, xy, xw, yx, yy, yw} */
  Matrix3X2(@NotNull double[] m) {
    // Needs at least 6 elements. Any further elements are ignored.
    this(m[0], m[1], m[2], m[3], m[4], m[5]);
  }

  @NotNull
  public static Matrix3X2 fromAffineTransform(@NotNull AffineTransform at) {
    // The first row of AffineTransform is scaleX, shearX, translateX. The second row is shearY,
    // scaleY, translateY.
    return new Matrix3X2(at.getScaleX(), at.getShearX(), at.getTranslateX(),
                         at.getShearY(), at.getScaleY(), at.getTranslateY());
  }

  /** The matrix can change, so the copy is a new matrix. */
  @Override
  public Transformation2D getCopy() {
    // The elements can change, so returning this would share state.
    return new Matrix3X2(this);
  }

  /**
   * Replace this matrix by {@code this·T} with the translation T by (dx, dy), i.e. translate
   * before this transformation.
   */
  public void translate(double dx, double dy) {
    // Example: xx = 2, xy = 0, dx = 3, dy = 5 adds 6 to xw. The linear part stays unchanged.
    xw += xx * dx + xy * dy;
    yw += yx * dx + yy * dy;
  }

  @Override
  public double getXX() {
    return xx;
  }

  @Override
  public double getXY() {
    return xy;
  }

  @Override
  public double getXW() {
    return xw;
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
    return yw;
  }
}
