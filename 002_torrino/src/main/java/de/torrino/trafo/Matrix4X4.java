package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A general (projective) 3D transformation given by its 4x4 matrix. The elements can be changed.
 */
public class Matrix4X4 extends AbstractBasicTransformation3D {
  private static final long serialVersionUID = -4063468898541322380L;

  /** The 16 elements, row by row. */
  private final double[] m;

  /** The identity matrix. */
  public Matrix4X4() {
    this(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
  }

  public Matrix4X4(double xx, double xy, double xz, double xw,
                   double yx, double yy, double yz, double yw,
                   double zx, double zy, double zz, double zw,
                   double wx, double wy, double wz, double ww) {
    // The new array is used directly by the package constructor and is not copied again.
    this(new double[] { xx, xy, xz, xw, yx, yy, yz, yw, zx, zy, zz, zw, wx, wy, wz, ww });
  }

  /** Copy the matrix of a transformation. */
  public Matrix4X4(@NotNull Transformation3D t) {
    this(t.getComponents());
  }

  /**
   * @param order  order of the elements in {@code values}
   * @param values the 16 elements
   */
  public Matrix4X4(@NotNull Order order, @NotNull double[] values) {
    // For column major input, the element in row r and column c is at values[4·c + r], so xw is
    // read from values[12]. Row major input is cloned, so the caller's array is not shared. Either
    // way values needs 16 elements.
    this(order == Order.RowMajor ? values.clone() : new double[] {
        values[0], values[4], values[8], values[12],
        values[1], values[5], values[9], values[13],
        values[2], values[6], values[10], values[14],
        values[3], values[7], values[11], values[15] });
  }

  /** @param m the 16 elements, row by row, not copied */
  Matrix4X4(@NotNull double[] m) {
    // The array is kept as given, so changes a caller makes to it later also change this matrix.
    this.m = m;
  }

  /** The matrix can change, so the copy is an immutable transformation with the current values. */
  @NotNull
  @Override
  public Transformation3D getCopy() {
    // Other code can keep the copy while this matrix keeps changing, so the copy must not follow
    // later setter calls.
    return new ImmutableTransformation3D(this, true);
  }

  /** Set all elements from the matrix of a transformation. */
  public void setFrom(@NotNull Transformation3D trafo) {
    // trafo may be this matrix itself. The values come from getComponents before they are written
    // back.
    System.arraycopy(trafo.getComponents(), 0, m, 0, 16);
  }

  /** Replace this matrix by {@code trafo·this}, i.e. apply {@code trafo} after this transformation. */
  public void multLeftBy(@NotNull Transformation3D trafo) {
    // The whole product is computed before m is overwritten, so trafo may be this matrix itself.
    System.arraycopy(multiply(trafo, this), 0, m, 0, 16);
  }

  @NotNull
  @Override
  public double[] getComponents() {
    // A clone, so callers can change elements only through the setters.
    return m.clone();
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

  @Override
  public double getWX() {
    return m[12];
  }

  public void setWX(double value) {
    m[12] = value;
  }

  @Override
  public double getWY() {
    return m[13];
  }

  public void setWY(double value) {
    m[13] = value;
  }

  @Override
  public double getWZ() {
    return m[14];
  }

  public void setWZ(double value) {
    m[14] = value;
  }

  @Override
  public double getWW() {
    return m[15];
  }

  public void setWW(double value) {
    m[15] = value;
  }
}

