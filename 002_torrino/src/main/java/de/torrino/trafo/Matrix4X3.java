package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

/**
 * An affine 3D transformation given by its 4x3 matrix
 * {@code [xx xy xz xw; yx yy yz yw; zx zy zz zw]}, i.e. without projection. The elements can be changed.
 */
public class Matrix4X3 extends AbstractBasicTransformation3D {
  /**
   * Elements are stored row by row, so the element in row r and column c is at index 4·r + c, and
   * the translation column sits at indices 3, 7 and 11.
   */
  private static final long serialVersionUID = 2802165493146357418L;

  /** The 12 elements, row by row. */
  private final double[] m;

  /** The identity matrix. */
  public Matrix4X3() {
    this(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
  }

  public Matrix4X3(double xx, double xy, double xz, double xw,
                   double yx, double yy, double yz, double yw,
                   double zx, double zy, double zz, double zw) {
    m = new double[] { xx, xy, xz, xw, yx, yy, yz, yw, zx, zy, zz, zw };
  }

  /** Copy the affine (upper 3 rows) part of a transformation. */
  public Matrix4X3(@NotNull Transformation3D t) {
    this(t.getXX(), t.getXY(), t.getXZ(), t.getXW(),
         t.getYX(), t.getYY(), t.getYZ(), t.getYW(),
         t.getZX(), t.getZY(), t.getZZ(), t.getZW());
  }

  @NotNull
  public static Matrix4X3 createScaling(double sx, double sy, double sz) {
    return new Matrix4X3(sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0);
  }

  /** @return counterclockwise rotation around the z axis */
  @NotNull
  public static Matrix4X3 createZRotation(@NotNull Angle angle) {
    final double cos = angle.cos();
    final double sin = angle.sin();
    return new Matrix4X3(cos, -sin, 0, 0, sin, cos, 0, 0, 0, 0, 1, 0);
  }

  /** The matrix can change, so the copy is a new matrix. */
  @NotNull
  @Override
  public Transformation3D getCopy() {
    return new Matrix4X3(this);
  }

  /**
   * Replace this matrix by {@code trafo·this}, i.e. apply {@code trafo} after this transformation.
   * @param trafo transformation without projection
   * @throws IllegalArgumentException if {@code trafo} is projective
   */
  public void multLeftBy(@NotNull Transformation3D trafo) {
    // The product is stored without a w row, so a projective part in trafo would be dropped
    // without notice. Rejecting it keeps this matrix exact.
    if (trafo.isProjective()) {
      throw new IllegalArgumentException("Projective transformation cannot be stored in a 4x3 matrix: " + trafo);
    }
    // The product is built in a new array and only then copied into m. Writing into m during the
    // multiplication would mix old and new elements of this.
    final double[] r = multiply(trafo, this);
    System.arraycopy(r, 0, m, 0, 12);
  }

  /** Replace this matrix by {@code T·this} with the translation T by (dx, dy, dz). */
  public void translateLeft(double dx, double dy, double dz) {
    // T has the identity as linear part, and this has the last row (0, 0, 0, 1). So T·this only
    // adds the shift to the w column, e.g. xw = 2 with dx = 1 gives 3.
    m[3] += dx;
    m[7] += dy;
    m[11] += dz;
  }

  @Override
  public double getDeterminant() {
    // The determinant of the upper left 3x3 block. With the fixed last row (0, 0, 0, 1) it equals
    // the determinant of the full 4x4 matrix.
    return m[0] * (m[5] * m[10] - m[6] * m[9]) - m[1] * (m[4] * m[10] - m[6] * m[8]) + m[2] * (m[4] * m[9] - m[5] * m[8]);
  }

  /** @return the inverse matrix, or {@code null} if this matrix is singular */
  @Nullable
  @Override
  public Matrix4X3 getInverse() {
    // The general inverse is copied into a Matrix4X3 to narrow the return type, and a null for a
    // singular matrix stays null.
    final Transformation3D inverse = super.getInverse();
    return inverse != null ? new Matrix4X3(inverse) : null;
  }

  @Override
  public double getXX() {
    return m[0];
  }

  public void setXX(double value) {
    m[0] = value;
  }

  @Override
  public double getXY() {
    return m[1];
  }

  public void setXY(double value) {
    m[1] = value;
  }

  @Override
  public double getXZ() {
    return m[2];
  }

  public void setXZ(double value) {
    m[2] = value;
  }

  @Override
  public double getXW() {
    return m[3];
  }

  public void setXW(double value) {
    m[3] = value;
  }

  @Override
  public double getYX() {
    return m[4];
  }

  public void setYX(double value) {
    m[4] = value;
  }

  @Override
  public double getYY() {
    return m[5];
  }

  public void setYY(double value) {
    m[5] = value;
  }

  @Override
  public double getYZ() {
    return m[6];
  }

  public void setYZ(double value) {
    m[6] = value;
  }

  @Override
  public double getYW() {
    return m[7];
  }

  public void setYW(double value) {
    m[7] = value;
  }

  @Override
  public double getZX() {
    return m[8];
  }

  public void setZX(double value) {
    m[8] = value;
  }

  @Override
  public double getZY() {
    return m[9];
  }

  public void setZY(double value) {
    m[9] = value;
  }

  @Override
  public double getZZ() {
    return m[10];
  }

  public void setZZ(double value) {
    m[10] = value;
  }

  @Override
  public double getZW() {
    return m[11];
  }

  public void setZW(double value) {
    m[11] = value;
  }

  /**
   * The last row is fixed at (0, 0, 0, 1), which keeps this transformation affine. That is why
   * only the upper three rows have setters.
   */
  @Override
  public double getWX() {
    return 0;
  }

  @Override
  public double getWY() {
    return 0;
  }

  @Override
  public double getWZ() {
    return 0;
  }

  @Override
  public double getWW() {
    return 1;
  }
}
