package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A linear 3D transformation given by its 3x3 matrix
 * {@code [xx xy xz; yx yy yz; zx zy zz]}, without translation and projection.
 */
public class Matrix3X3 extends AbstractBasicTransformation3D {
  private static final long serialVersionUID = -1744532547096226226L;

  /**
   * Only the 3x3 part is stored. The getters fix the w row and column to those of the identity.
   */
  private final double xx, xy, xz, yx, yy, yz, zx, zy, zz;

  /** The identity matrix. */
  public Matrix3X3() {
    this(1, 0, 0, 0, 1, 0, 0, 0, 1);
  }

  public Matrix3X3(double xx, double xy, double xz,
                   double yx, double yy, double yz,
                   double zx, double zy, double zz) {
    this.xx = xx;
    this.xy = xy;
    this.xz = xz;
    this.yx = yx;
    this.yy = yy;
    this.yz = yz;
    this.zx = zx;
    this.zy = zy;
    this.zz = zz;
  }

  /** Copy the linear (upper left 3x3) part of a transformation, {@code null} giving the unit matrix. */
  public Matrix3X3(@Nullable Transformation3D t) {
    // null is mapped to IDENTITY, which gives the unit matrix.
    this(t == null ? Transformation3D.IDENTITY : t, true);
  }

  /**
   * The flag only gives this constructor a signature separate from the public one. The translation
   * and projective parts of t are dropped.
   */
  private Matrix3X3(@NotNull Transformation3D t, boolean linearPart) {
    this(t.getXX(), t.getXY(), t.getXZ(),
         t.getYX(), t.getYY(), t.getYZ(),
         t.getZX(), t.getZY(), t.getZZ());
  }

  /** @return matrix with the given column vectors, i.e. which maps the axes to the given vectors */
  @NotNull
  public static Matrix3X3 fromColumns(@NotNull Coordinates3D c0, @NotNull Coordinates3D c1, @NotNull Coordinates3D c2) {
    // Example: the columns (1,0,0), (0,2,0) and (0,0,3) give the same matrix as createScaling(1,
    // 2, 3).
    return new Matrix3X3(c0.getX(), c1.getX(), c2.getX(),
                         c0.getY(), c1.getY(), c2.getY(),
                         c0.getZ(), c1.getZ(), c2.getZ());
  }

  @NotNull
  public static Matrix3X3 createScaling(double sx, double sy, double sz) {
    return new Matrix3X3(sx, 0, 0, 0, sy, 0, 0, 0, sz);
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
  public double getXZ() {
    return xz;
  }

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
  public double getYZ() {
    return yz;
  }

  @Override
  public double getYW() {
    return 0;
  }

  @Override
  public double getZX() {
    return zx;
  }

  @Override
  public double getZY() {
    return zy;
  }

  @Override
  public double getZZ() {
    return zz;
  }

  @Override
  public double getZW() {
    return 0;
  }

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

  /** @return {@code this·m} */
  @NotNull
  public Matrix3X3 mult(@NotNull Matrix3X3 m) {
    // This computes this·m, so on vectors m is applied first.
    return new Matrix3X3(
        xx * m.xx + xy * m.yx + xz * m.zx, xx * m.xy + xy * m.yy + xz * m.zy, xx * m.xz + xy * m.yz + xz * m.zz,
        yx * m.xx + yy * m.yx + yz * m.zx, yx * m.xy + yy * m.yy + yz * m.zy, yx * m.xz + yy * m.yz + yz * m.zz,
        zx * m.xx + zy * m.yx + zz * m.zx, zx * m.xy + zy * m.yy + zz * m.zy, zx * m.xz + zy * m.yz + zz * m.zz);
  }

  /** @return this matrix applied to the vector (x, y, z) */
  @NotNull
  public Vector3D multVector(double x, double y, double z) {
    return new Vector3D(xx * x + xy * y + xz * z, yx * x + yy * y + yz * z, zx * x + zy * y + zz * z);
  }

  @Override
  public double getDeterminant() {
    // Cofactor expansion along the first row. It matches the 4x4 determinant because the w row is
    // (0, 0, 0, 1).
    return xx * (yy * zz - yz * zy) - xy * (yx * zz - yz * zx) + xz * (yx * zy - yy * zx);
  }

  @NotNull
  @Override
  public Matrix3X3 getTransposed() {
    // Returns the 3x3 type directly instead of using the general 4x4 transposition.
    return new Matrix3X3(xx, yx, zx, xy, yy, zy, xz, yz, zz);
  }

  /** @return the inverse matrix, or {@code null} if this matrix is singular */
  @Nullable
  @Override
  public Matrix3X3 getInverse() {
    final double det = getDeterminant();
    // Only an exact zero counts as singular.
    if (det == 0) {
      return null;
    }
    final double d = 1 / det;
    // The adjugate times 1 / det. Example: createScaling(2, 4, 5) gives the diagonal 0.5, 0.25,
    // 0.2.
    return new Matrix3X3(
        (yy * zz - yz * zy) * d, (xz * zy - xy * zz) * d, (xy * yz - xz * yy) * d,
        (yz * zx - yx * zz) * d, (xx * zz - xz * zx) * d, (xz * yx - xx * yz) * d,
        (yx * zy - yy * zx) * d, (xy * zx - xx * zy) * d, (xx * yy - xy * yx) * d);
  }
}
