/*
 * Presents a 2D affine transform as a 4x4 3D transform. The 2D entries fill rows 0 and 1, with the
 * 2D translation moved to column 3, while column 2 and rows 2 and 3 are fixed identity entries, so
 * z passes through unchanged. Point transforms add the translation, and direction transforms leave
 * it out. Products with another Transform3D are built directly from the six 2D entries, and the
 * determinant, inverse and identity test are delegated to the wrapped 2D transform.
 */
package unnamed;

/**
 * Adapter that transforms a Transform2D into an Transform3D.
 * The transformation is therefore done in the XY-plane; the resulting Z coordinates remain
 * the same.
 */
public final class Transform3DAdapter extends AbstractTransform3D {
  /** The source 2D transform. */
  private final Transform2D matrix;

  /**
   * Constructor.
   * @see #matrix
   */
  public Transform3DAdapter(final Transform2D t2) {
    // Keeps a new AffineTransform2D built from t2 rather than t2 itself; every getter, transform
    // and product below reads its entries through this field.
    matrix = new AffineTransform2D(t2);
  }

  /* javadoc inherited */
  public double getM00() {
    return matrix.getM00();
  }

  /* javadoc inherited */
  public double getM01() {
    return matrix.getM01();
  }

  /* javadoc inherited */
  public double getM02() {
    // Column 2 of rows 0 and 1 is zero because z never contributes to the transformed x or y.
    return 0;
  }

  /* javadoc inherited */
  public double getM03() {
    // The 2D translation x (2D column 2) becomes column 3 here, the homogeneous column of a 4x4
    // matrix.
    return matrix.getM02();
  }

  /* javadoc inherited */
  public double getM10() {
    return matrix.getM10();
  }

  /* javadoc inherited */
  public double getM11() {
    return matrix.getM11();
  }

  /* javadoc inherited */
  public double getM12() {
    return 0;
  }

  /* javadoc inherited */
  public double getM13() {
    return matrix.getM12();
  }

  /* javadoc inherited */
  public double getM20() {
    return 0;
  }

  /* javadoc inherited */
  public double getM21() {
    return 0;
  }

  /* javadoc inherited */
  public double getM22() {
    // Row 2 is an identity row, so z maps to itself.
    return 1;
  }

  /* javadoc inherited */
  public double getM23() {
    return 0;
  }

  /* javadoc inherited */
  public double getM30() {
    return 0;
  }

  /* javadoc inherited */
  public double getM31() {
    return 0;
  }

  /* javadoc inherited */
  public double getM32() {
    return 0;
  }

  /* javadoc inherited */
  public double getM33() {
    // With row 3 fixed at (0,0,0,1), w stays unchanged, which is why isAffine can return true.
    return 1;
  }

  /* javadoc inherited */
  public Point32 transformDirection(final Point32 v) {
    // Only the 2x2 linear part acts, with no translation; a pure translation by (5,0) leaves
    // (1,2,3) as (1,2,3).
    return new Point32(
            matrix.getM00() * v.x + matrix.getM01() * v.y,
            matrix.getM10() * v.x + matrix.getM11() * v.y,
            v.z
    );
  }

  public Vector3 transform(final Vector3 u) {
    // Adds the translation m02/m12; a pure translation by (5,-2) maps (1,1,7) to (6,-1,7), keeping
    // z.
    return new Vector3(
            matrix.getM00() * u.x + matrix.getM01() * u.y + matrix.getM02(),
            matrix.getM10() * u.x + matrix.getM11() * u.y + matrix.getM12(),
            u.z
    );
  }

  @Override
  public Vector3 transform(final AwtPoint2D q) {
    // Goes through this class's 4x4 getters, so getM03/getM13 supply the translation; the 2D point
    // gets z = 0.
    return new Vector3(
            getM00() * q.x  + getM01() * q.y  + getM03(),
            getM10() * q.x  + getM11() * q.y  + getM13(),
            0
    );
  }

  /**
   * Computes this * t with this on the left: rows 0 and 1 combine the 2D rows with t's columns,
   * and rows 2 and 3 are t's own rows because this matrix's rows 2 and 3 are identity rows.
   */
  public Transform3D multiply(final Transform3D t) {
    double m00, m01, m02, m03,
            m10, m11, m12, m13,
            m20, m21, m22, m23,
            m30, m31, m32, m33;

    // a,b form the first column, c,d the second, tx,ty the translation; this matrix's column-2
    // entries are zero, so t's row 2 never appears.
    double a = matrix.getM00(),
            b = matrix.getM10(),
            c = matrix.getM01(),
            d = matrix.getM11(),
            tx = matrix.getM02(),
            ty = matrix.getM12();

    // A null t counts as the identity: the else branch returns this transform alone as an
    // AffineTransform3D.
    if (t != null) {
      // A non-affine t may have any row 3, so the translation column of this matrix multiplies t's
      // row 3 in every entry.
      if (!t.isAffine()) {
        // calculate projective result

        double tm00 = t.getM00(), tm10 = t.getM10(), tm20 = t.getM20(), tm30 = t.getM30(),
                tm01 = t.getM01(), tm11 = t.getM11(), tm21 = t.getM21(), tm31 = t.getM31(),
                tm02 = t.getM02(), tm12 = t.getM12(), tm22 = t.getM22(), tm32 = t.getM32(),
                tm03 = t.getM03(), tm13 = t.getM13(), tm23 = t.getM23(), tm33 = t.getM33();

        m00 = a * tm00 + c * tm10           + tx * tm30;
        m01 = a * tm01 + c * tm11           + tx * tm31;
        m02 = a * tm02 + c * tm12           + tx * tm32;
        m03 = a * tm03 + c * tm13           + tx * tm33;
        m10 = b * tm00 + d * tm10           + ty * tm30;
        m11 = b * tm01 + d * tm11           + ty * tm31;
        m12 = b * tm02 + d * tm12           + ty * tm32;
        m13 = b * tm03 + d * tm13           + ty * tm33;
        m20 = tm20;
        m21 = tm21;
        m22 = tm22;
        m23 = tm23;
        m30 = tm30;
        m31 = tm31;
        m32 = tm32;
        m33 = tm33;
      } else {
        // calculate result with constant perspective

        double tm00 = t.getM00(), tm10 = t.getM10(), tm20 = t.getM20(),
                tm01 = t.getM01(), tm11 = t.getM11(), tm21 = t.getM21(),
                tm02 = t.getM02(), tm12 = t.getM12(), tm22 = t.getM22(),
                tm03 = t.getM03(), tm13 = t.getM13(), tm23 = t.getM23();

        // With t's row 3 being (0,0,0,1), the tx*tm30..tm32 terms vanish and tx*tm33 reduces to tx
        // in column 3; an identity t gives m03 = tx.
        m00 = a * tm00 + c * tm10;
        m01 = a * tm01 + c * tm11;
        m02 = a * tm02 + c * tm12;
        m03 = a * tm03 + c * tm13 + tx;
        m10 = b * tm00 + d * tm10;
        m11 = b * tm01 + d * tm11;
        m12 = b * tm02 + d * tm12;
        m13 = b * tm03 + d * tm13 + ty;
        m20 = tm20;
        m21 = tm21;
        m22 = tm22;
        m23 = tm23;
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
      }
    } else {
      // only transform 2D
      return new AffineTransform3D(this);
    }
    return new AffineTransform3D(m00, m01, m02, m03,
            m10, m11, m12, m13,
            m20, m21, m22, m23,
            m30, m31, m32, m33);
  }

  @Override
  public void transformInPlace(final HomogeneousPoint3D v) {
    // v.w weights the translation, so a point with w = 0 acts as a direction; z and w stay
    // unchanged. The new x goes into a local because the y line still needs the old v.x.
    final double x = matrix.getM00() * v.x + matrix.getM01() * v.y + matrix.getM02() * v.w;
    final double y = matrix.getM10() * v.x + matrix.getM11() * v.y + matrix.getM12() * v.w;

    // Z not needed
    v.x = x;
    v.y = y;
  }

  /**
   * Same product as multiply(Transform3D), but always uses the full 4x4 formula and returns a
   * AffineTransform3D.
   */
  public AffineTransform3D multiply(final AffineTransform3D t) {
    double m00, m01, m02, m03,
            m10, m11, m12, m13,
            m20, m21, m22, m23,
            m30, m31, m32, m33;

    double a = matrix.getM00(),
            b = matrix.getM10(),
            c = matrix.getM01(),
            d = matrix.getM11(),
            tx = matrix.getM02(),
            ty = matrix.getM12();

    // A null t yields this transform alone, as an AffineTransform3D.
    if (t != null) {
      // Every entry of t is read, row 3 included, so the full product is formed whatever t's last
      // row holds.
      double tm00 = t.getM00(), tm10 = t.getM10(), tm20 = t.getM20(), tm30 = t.getM30(),
              tm01 = t.getM01(), tm11 = t.getM11(), tm21 = t.getM21(), tm31 = t.getM31(),
              tm02 = t.getM02(), tm12 = t.getM12(), tm22 = t.getM22(), tm32 = t.getM32(),
              tm03 = t.getM03(), tm13 = t.getM13(), tm23 = t.getM23(), tm33 = t.getM33();

      m00 = a * tm00 + c * tm10           + tx * tm30;
      m01 = a * tm01 + c * tm11           + tx * tm31;
      m02 = a * tm02 + c * tm12           + tx * tm32;
      m03 = a * tm03 + c * tm13           + tx * tm33;
      m10 = b * tm00 + d * tm10           + ty * tm30;
      m11 = b * tm01 + d * tm11           + ty * tm31;
      m12 = b * tm02 + d * tm12           + ty * tm32;
      m13 = b * tm03 + d * tm13           + ty * tm33;
      m20 = tm20;
      m21 = tm21;
      m22 = tm22;
      m23 = tm23;
      m30 = tm30;
      m31 = tm31;
      m32 = tm32;
      m33 = tm33;
    } else {
      // only transform 2D
      m00 = a;
      m01 = c;
      m02 = 0;
      m03 = tx;

      m10 = b;
      m11 = d;
      m12 = 0;
      m13 = ty;

      m20 = 0;
      m21 = 0;
      m22 = 1;
      m23 = 0;

      m30 = 0;
      m31 = 0;
      m32 = 0;
      m33 = 1;
    }
    return new AffineTransform3D(m00, m01, m02, m03,
            m10, m11, m12, m13,
            m20, m21, m22, m23,
            m30, m31, m32, m33);
  }

  public double[] toArray() {
    // Row-major layout matching getM00..getM33: translation in the last column, rows 2 and 3 fixed
    // identity rows.
    return new double[]{matrix.getM00(), matrix.getM01(),           0, matrix.getM02(),
                        matrix.getM10(), matrix.getM11(),           0, matrix.getM12(),
                                      0,               0,           1,               0,
                                      0,               0,           0,               1
    };
  }

  public void transformDirectionInPlace(final Point32 v) {
    // Same formula as transformDirection, but written back into v; x is held in a local so the y
    // line still sees the old v.x.
    final double x = matrix.getM00() * v.x + matrix.getM01() * v.y;
    final double y = matrix.getM10() * v.x + matrix.getM11() * v.y;

    // Z not transformed
    v.x = x;
    v.y = y;
  }

  public void transformInPlace(final Vector3 u) {
    // Same formula as transform(Vector3), written back into u; the local x keeps the old u.x
    // available for the y line.
    final double x = matrix.getM00() * u.x + matrix.getM01() * u.y + matrix.getM02();
    final double y = matrix.getM10() * u.x + matrix.getM11() * u.y + matrix.getM12();

    // Z not transformed
    u.x = x;
    u.y = y;
  }

  @Override
  public boolean isAffine() {
    return true;
  }

  public double determinant() {
    // With identity z row and column, the 4x4 determinant is that of the 2x2 linear part, e.g. 6
    // for a scale of 2 in x and 3 in y.
    return matrix.determinant();
  }

  public Transform3D inverse() {
    final Transform2D inverse = matrix.createInverse();
    // A null result from createInverse is passed on as null rather than wrapped.
    if (inverse != null) {
      // Because z maps to itself, wrapping the 2D inverse the same way inverts the whole 4x4
      // matrix.
      return new Transform3DAdapter(inverse);
    }
    return null;
  }

  public boolean isIdentity() {
    // Every entry outside the 2D part is a fixed identity entry, so the 2D test decides for the
    // whole matrix.
    return matrix.isIdentity();
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
