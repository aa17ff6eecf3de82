/*
 * Implements the 3D transformation operations on top of sixteen matrix element accessors, treating
 * the matrix as a row-major 4x4 that acts on column vectors. Vectors use only the upper-left 3x3
 * block. Points are transformed homogeneously with w = 1 and then divided by the resulting w,
 * while homogeneous coordinates are transformed without division. Products, determinant, inverse
 * and transpose work on the 16-element array from getComponents and turn their results back into
 * transformations through create. Multiplication skips the matrix product when either factor is
 * the identity, and otherwise goes through dispatchedMultRight, which subclasses can override.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.math.MathUtil;

/**
 * Base class of 3D transformations. It implements the transformation methods with the general
 * 4x4 matrix algebra, so subclasses only have to provide the matrix elements, and may override
 * methods where they know a faster way. It also gives value-based {@code equals()},
 * {@code hashCode()} and {@code toString()}.
 */
public abstract class AbstractBasicTransformation3D implements Transformation3D, java.io.Serializable {
  private static final long serialVersionUID = 4218394839145434387L;

  /** Subclasses which are immutable can return themselves. */
  @NotNull
  @Override
  public Transformation3D getCopy() {
    // Mutable subclasses have to override this, because returning this makes the copy and the
    // original the same object.
    return this;
  }

  @NotNull
  @Override
  public IVector3D mult(@NotNull IVector3D vector) {
    // The translation column and the bottom row are not used, because a direction vector has no
    // position; a pure translation therefore leaves (1,0,0) unchanged.
    final double x = vector.getX();
    final double y = vector.getY();
    final double z = vector.getZ();
    return new ImmutableVector3D(getXX() * x + getXY() * y + getXZ() * z,
                                 getYX() * x + getYY() * y + getYZ() * z,
                                 getZX() * x + getZY() * y + getZZ() * z);
  }

  @NotNull
  @Override
  public IVector3D mult(@NotNull IVector2D vector) {
    // A 2D vector is treated as having z = 0, so the third column of the 3x3 block drops out.
    final double x = vector.getX();
    final double y = vector.getY();
    return new ImmutableVector3D(getXX() * x + getXY() * y,
                                 getYX() * x + getYY() * y,
                                 getZX() * x + getZY() * y);
  }

  @NotNull
  @Override
  public IPoint3D mult(@NotNull IPoint3D point) {
    final double[] p = transformPoint(point.getX(), point.getY(), point.getZ());
    return new ImmutablePoint3D(p[0], p[1], p[2]);
  }

  @NotNull
  @Override
  public IPoint3D mult(@NotNull IPoint2D point) {
    // A 2D point is placed at z = 0, and the result is a 3D point.
    final double[] p = transformPoint(point.getX(), point.getY(), 0);
    return new ImmutablePoint3D(p[0], p[1], p[2]);
  }

  @Override
  public void transform(@NotNull Vector3D vector) {
    // The old coordinates are copied first because each new coordinate needs all three old ones.
    // Writing vector.x before computing y would otherwise use the already transformed x.
    final double x = vector.x;
    final double y = vector.y;
    final double z = vector.z;
    vector.x = getXX() * x + getXY() * y + getXZ() * z;
    vector.y = getYX() * x + getYY() * y + getYZ() * z;
    vector.z = getZX() * x + getZY() * y + getZZ() * z;
  }

  @Override
  public void transform(@NotNull Point3D point) {
    final double[] p = transformPoint(point.x, point.y, point.z);
    point.x = p[0];
    point.y = p[1];
    point.z = p[2];
  }

  @Override
  public void transform(@NotNull HomCoords3D coords) {
    // The resulting w is kept as it is; unlike transform(Point3D), no division by w takes place
    // here.
    final double[] c = transformHom(coords.x, coords.y, coords.z, coords.w);
    coords.x = c[0];
    coords.y = c[1];
    coords.z = c[2];
    coords.w = c[3];
  }

  @NotNull
  @Override
  public IHomCoords3D mult(@NotNull IHomCoords3D coords) {
    final double[] c = transformHom(coords.getX(), coords.getY(), coords.getZ(), coords.getW());
    return new ImmutableHomCoords3D(c[0], c[1], c[2], c[3]);
  }

  @NotNull
  @Override
  public Transformation3D mult(@Nullable Transformation3D trafo) {
    // Identity factors short-cut the product. A null or identity right factor gives this, an
    // identity left factor gives trafo itself, and only the remaining case builds this·trafo.
    if (trafo == null || trafo.isIdentity()) {
      return this;
    }
    if (isIdentity()) {
      return trafo;
    }
    return dispatchedMultRight(trafo);
  }

  @NotNull
  @Override
  public Matrix4X4 mult(@Nullable Matrix4X4 matrix) {
    // A null matrix yields a Matrix4X4 built from this transformation alone.
    return matrix == null ? new Matrix4X4(this) : new Matrix4X4(multiply(this, matrix));
  }

  /**
   * Full matrix multiplication.
   * @param trafo right factor
   * @return {@code this·trafo}
   */
  @NotNull
  protected Transformation3D dispatchedMultRight(@NotNull Transformation3D trafo) {
    // Subclasses may override this to multiply faster when they know the right factor's structure;
    // this general version multiplies all 16 elements.
    return create(multiply(this, trafo));
  }

  /**
   * Full matrix multiplication.
   * @param trafo left factor
   * @return {@code trafo·this}
   */
  @NotNull
  protected Transformation3D dispatchedMultLeft(@NotNull Transformation3D trafo) {
    return create(multiply(trafo, this));
  }

  @Override
  public double getDeterminant() {
    // Uses the full 4x4 matrix, including the projective bottom row.
    return determinant(getComponents());
  }

  @Nullable
  @Override
  public Transformation3D getInverse() {
    // invert gives null only for a determinant of exactly 0, so nearly singular matrices are still
    // inverted.
    final double[] inverse = invert(getComponents());
    return inverse != null ? create(inverse) : null;
  }

  @NotNull
  @Override
  public Transformation3D getTransposed() {
    // Reading the elements column-major and passing them to create, which expects row-major order,
    // yields the transposed matrix.
    return create(getComponents(Order.ColumnMajor));
  }

  @Override
  public boolean isIdentity() {
    // The comparisons are exact, so an element off only by rounding, such as XX = 0.9999999, makes
    // this return false. The bottom row is not compared here; it is left to isProjective.
    return getXX() == 1 && getXY() == 0 && getXZ() == 0 && getXW() == 0 &&
           getYX() == 0 && getYY() == 1 && getYZ() == 0 && getYW() == 0 &&
           getZX() == 0 && getZY() == 0 && getZZ() == 1 && getZW() == 0 &&
           !isProjective();
  }

  @Override
  public boolean isSane() {
    // Returns false at the first component that MathUtil.isSane rejects.
    for (double v : getComponents()) {
      if (!MathUtil.isSane(v)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    return Transformation3D.equals(this, obj);
  }

  @Override
  public int hashCode() {
    return Transformation3D.hash(this);
  }

  @Override
  public String toString() {
    return Transformation3D.toString(this);
  }

  /** Transform the point (x, y, z), dividing by the resulting w for projective transformations. */
  @NotNull
  private double[] transformPoint(double x, double y, double z) {
    // For example, if the resulting w is 2, then (2, 4, 6) becomes (1, 2, 3). For a bottom row of
    // 0, 0, 0, 1 the resulting w is 1 and the division is skipped. A resulting w of 0 makes s
    // infinite, so the coordinates become infinite or NaN.
    final double[] c = transformHom(x, y, z, 1);
    if (c[3] != 1) {
      final double s = 1 / c[3];
      c[0] *= s;
      c[1] *= s;
      c[2] *= s;
    }
    return c;
  }

  @NotNull
  private double[] transformHom(double x, double y, double z, double w) {
    // Each output coordinate is one matrix row multiplied by (x, y, z, w).
    return new double[] {
        getXX() * x + getXY() * y + getXZ() * z + getXW() * w,
        getYX() * x + getYY() * y + getYZ() * z + getYW() * w,
        getZX() * x + getZY() * y + getZZ() * z + getZW() * w,
        getWX() * x + getWY() * y + getWZ() * z + getWW() * w
    };
  }

  /** @return the simplest transformation for the 16 row-major matrix elements */
  @NotNull
  static Transformation3D create(@NotNull double[] m) {
    // Element (row r, column c) is expected at index 4r + c.
    return Transformation3D.create(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7],
                                   m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
  }

  /** @return the 16 row-major elements of {@code a·b} */
  @NotNull
  static double[] multiply(@NotNull Transformation3D a, @NotNull Transformation3D b) {
    final double[] ma = a.getComponents();
    final double[] mb = b.getComponents();
    final double[] result = new double[16];
    // Result element (r, c) is row r of a times column c of b; for example, (1, 2) combines
    // ma[4..7] with mb[2], mb[6], mb[10] and mb[14].
    for (int r = 0; r < 4; ++r) {
      for (int c = 0; c < 4; ++c) {
        double sum = 0;
        for (int k = 0; k < 4; ++k) {
          sum += ma[4 * r + k] * mb[4 * k + c];
        }
        result[4 * r + c] = sum;
      }
    }
    return result;
  }

  /** @return determinant of the row-major 4x4 matrix {@code m} */
  static double determinant(@NotNull double[] m) {
    // Laplace expansion with 2x2 sub-determinants of the upper and lower two rows
    final double s0 = m[0] * m[5] - m[4] * m[1];
    final double s1 = m[0] * m[6] - m[4] * m[2];
    final double s2 = m[0] * m[7] - m[4] * m[3];
    final double s3 = m[1] * m[6] - m[5] * m[2];
    final double s4 = m[1] * m[7] - m[5] * m[3];
    final double s5 = m[2] * m[7] - m[6] * m[3];
    final double c5 = m[10] * m[15] - m[14] * m[11];
    final double c4 = m[9] * m[15] - m[13] * m[11];
    final double c3 = m[9] * m[14] - m[13] * m[10];
    final double c2 = m[8] * m[15] - m[12] * m[11];
    final double c1 = m[8] * m[14] - m[12] * m[10];
    final double c0 = m[8] * m[13] - m[12] * m[9];
    // The s values are 2x2 minors of the top two rows and the c values those of the bottom two.
    // For the identity, only s0 and c5 are non-zero, both 1, so the determinant is 1.
    return s0 * c5 - s1 * c4 + s2 * c3 + s3 * c2 - s4 * c1 + s5 * c0;
  }

  /** @return inverse of the row-major 4x4 matrix {@code m}, or {@code null} if it is singular */
  @Nullable
  static double[] invert(@NotNull double[] m) {
    final double s0 = m[0] * m[5] - m[4] * m[1];
    final double s1 = m[0] * m[6] - m[4] * m[2];
    final double s2 = m[0] * m[7] - m[4] * m[3];
    final double s3 = m[1] * m[6] - m[5] * m[2];
    final double s4 = m[1] * m[7] - m[5] * m[3];
    final double s5 = m[2] * m[7] - m[6] * m[3];
    final double c5 = m[10] * m[15] - m[14] * m[11];
    final double c4 = m[9] * m[15] - m[13] * m[11];
    final double c3 = m[9] * m[14] - m[13] * m[10];
    final double c2 = m[8] * m[15] - m[12] * m[11];
    final double c1 = m[8] * m[14] - m[12] * m[10];
    final double c0 = m[8] * m[13] - m[12] * m[9];
    // The same minors as in determinant are computed here and reused for the adjugate entries
    // below.
    final double det = s0 * c5 - s1 * c4 + s2 * c3 + s3 * c2 - s4 * c1 + s5 * c0;
    // This is an exact zero test; any other determinant, however small, is inverted.
    if (det == 0) {
      return null;
    }
    final double d = 1 / det;
    // Each entry is an adjugate element times 1/det. For example, scaling by 2 in x, y and z gives
    // s0 = 4, c5 = 2 and det = 8, so the first entry is (2·2)·(1/8) = 0.5.
    return new double[] {
        ( m[5] * c5 - m[6] * c4 + m[7] * c3) * d,
        (-m[1] * c5 + m[2] * c4 - m[3] * c3) * d,
        ( m[13] * s5 - m[14] * s4 + m[15] * s3) * d,
        (-m[9] * s5 + m[10] * s4 - m[11] * s3) * d,

        (-m[4] * c5 + m[6] * c2 - m[7] * c1) * d,
        ( m[0] * c5 - m[2] * c2 + m[3] * c1) * d,
        (-m[12] * s5 + m[14] * s2 - m[15] * s1) * d,
        ( m[8] * s5 - m[10] * s2 + m[11] * s1) * d,

        ( m[4] * c4 - m[5] * c2 + m[7] * c0) * d,
        (-m[0] * c4 + m[1] * c2 - m[3] * c0) * d,
        ( m[12] * s4 - m[13] * s2 + m[15] * s0) * d,
        (-m[8] * s4 + m[9] * s2 - m[11] * s0) * d,

        (-m[4] * c3 + m[5] * c1 - m[6] * c0) * d,
        ( m[0] * c3 - m[1] * c1 + m[2] * c0) * d,
        (-m[12] * s3 + m[13] * s1 - m[14] * s0) * d,
        ( m[8] * s3 - m[9] * s1 + m[10] * s0) * d
    };
  }
}
