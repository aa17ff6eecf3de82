package unnamed;

/**
 * A general 4x4 matrix transform holding its sixteen entries; Mij is row i, column j, and points
 * are column vectors multiplied from the right. The matrix can be changed in place.
 */
public class AffineTransform3D extends AbstractTransform3D {

    /**
     * Stored row by row. m30 to m33 form the bottom row, which is (0, 0, 0, 1) for affine matrices
     * but can hold other values after the sixteen-argument constructor or multiplyInPlace.
     */
    private double m00;
    private double m01;
    private double m02;
    private double m03;
    private double m10;
    private double m11;
    private double m12;
    private double m13;
    private double m20;
    private double m21;
    private double m22;
    private double m23;
    private double m30;
    private double m31;
    private double m32;
    private double m33;

    /**
     * Creates the identity.
     */
    public AffineTransform3D() {
        this(1, 0, 0, 0,
             0, 1, 0, 0,
             0, 0, 1, 0,
             0, 0, 0, 1);
    }

    /**
     * Creates a matrix from its sixteen entries, row by row.
     */
    public AffineTransform3D(final double m00, final double m01, final double m02, final double m03,
                             final double m10, final double m11, final double m12, final double m13,
                             final double m20, final double m21, final double m22, final double m23,
                             final double m30, final double m31, final double m32, final double m33) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m30 = m30;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * Creates an affine matrix from its upper three rows, row by row; the bottom row is
     * (0, 0, 0, 1).
     */
    public AffineTransform3D(final double m00, final double m01, final double m02, final double m03,
                             final double m10, final double m11, final double m12, final double m13,
                             final double m20, final double m21, final double m22, final double m23) {
        this(m00, m01, m02, m03,
             m10, m11, m12, m13,
             m20, m21, m22, m23,
             0, 0, 0, 1);
    }

    /**
     * Creates a linear transform (no translation) from its 3x3 matrix, row by row.
     */
    public AffineTransform3D(final double m00, final double m01, final double m02,
                             final double m10, final double m11, final double m12,
                             final double m20, final double m21, final double m22) {
        this(m00, m01, m02, 0,
             m10, m11, m12, 0,
             m20, m21, m22, 0,
             0, 0, 0, 1);
    }

    /**
     * Creates a copy of a transform; null (no transform) gives the identity.
     */
    public AffineTransform3D(final Transform3D source) {
        // The private constructor reads the array in row order m00 to m33, so toArray has to give
        // the entries in that order, sixteen at least.
        this((source != null ? source : IDENTITY).toArray());
    }

    /**
     * Element k goes to row k / 4, column k % 4. For example, m[7] becomes m13.
     */
    private AffineTransform3D(final double[] m) {
        this(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
    }

    /**
     * @return a transform scaling by the given factors along the axes
     */
    public static AffineTransform3D createScale(final double sx, final double sy, final double sz) {
        // Has no translation. For example, createScale(2, 2, 1) maps (1, 3, 5) to (2, 6, 5).
        return new AffineTransform3D(sx, 0, 0,
                                     0, sy, 0,
                                     0, 0, sz);
    }

    /**
     * @return a counter-clockwise rotation around the z axis by the given radians
     */
    public static AffineTransform3D createRotationZ(final double radians) {
        final double c = Math.cos(radians);
        final double s = Math.sin(radians);
        // With radians = pi / 2, c is 0 up to rounding and s is 1, so (1, 0, 0) maps to (0, 1, 0).
        return new AffineTransform3D(c, -s, 0,
                                     s, c, 0,
                                     0, 0, 1);
    }

    /**
     * @return a counter-clockwise rotation around the z axis by the given angle
     */
    public static AffineTransform3D createRotation(final Angle angle) {
        // The angle is converted to radians first because createRotationZ expects radians.
        return createRotationZ(angle.valueIn(AngleUnit.Radians));
    }

    /**
     * @return a transform moving points by (dx, dy, dz)
     */
    public static AffineTransform3D translation(final double dx, final double dy, final double dz) {
        return new AffineTransform3D(1, 0, 0, dx,
                                     0, 1, 0, dy,
                                     0, 0, 1, dz);
    }

    /**
     * @return a transform moving points by the given offset
     */
    public static AffineTransform3D translation(final Coords3D offset) {
        return translation(offset.getX(), offset.getY(), offset.getZ());
    }

    /**
     * Adds a translation by (dx, dy, dz) to this matrix, applied after the matrix itself.
     */
    public void translate(final double dx, final double dy, final double dz) {
        // Translation x this: each of the upper rows gets the bottom row times its offset added,
        // which for an affine matrix only changes the translation column.
        m00 += dx * m30; m01 += dx * m31; m02 += dx * m32; m03 += dx * m33;
        // Each row reads only the bottom row, which these lines never write, so the three rows can
        // be updated in any order.
        m10 += dy * m30; m11 += dy * m31; m12 += dy * m32; m13 += dy * m33;
        m20 += dz * m30; m21 += dz * m31; m22 += dz * m32; m23 += dz * m33;
    }

    /**
     * Adds a translation by the given offset to this matrix, applied after the matrix itself.
     */
    public void translate(final Coords3D offset) {
        translate(offset.getX(), offset.getY(), offset.getZ());
    }

    /**
     * Replaces this matrix by other x this, so that other acts after this matrix.
     */
    public void multiplyInPlace(final Transform3D other) {
        // The product is read back only after multiply has returned, so the multiplication sees
        // only the old entries of this. That also holds when other is this matrix.
        final Transform3D product = other.multiply(this);
        // All sixteen entries are copied, bottom row included, so a product that is not affine is
        // kept exactly as computed.
        m00 = product.getM00();
        m01 = product.getM01();
        m02 = product.getM02();
        m03 = product.getM03();
        m10 = product.getM10();
        m11 = product.getM11();
        m12 = product.getM12();
        m13 = product.getM13();
        m20 = product.getM20();
        m21 = product.getM21();
        m22 = product.getM22();
        m23 = product.getM23();
        m30 = product.getM30();
        m31 = product.getM31();
        m32 = product.getM32();
        m33 = product.getM33();
    }

    /**
     * Setters exist only for the upper three rows. In this class the bottom row is written only by
     * the constructors and by multiplyInPlace.
     */
    public void setM00(final double value) {
        m00 = value;
    }

    public void setM01(final double value) {
        m01 = value;
    }

    public void setM02(final double value) {
        m02 = value;
    }

    public void setM03(final double value) {
        m03 = value;
    }

    public void setM10(final double value) {
        m10 = value;
    }

    public void setM11(final double value) {
        m11 = value;
    }

    public void setM12(final double value) {
        m12 = value;
    }

    public void setM13(final double value) {
        m13 = value;
    }

    public void setM20(final double value) {
        m20 = value;
    }

    public void setM21(final double value) {
        m21 = value;
    }

    public void setM22(final double value) {
        m22 = value;
    }

    public void setM23(final double value) {
        m23 = value;
    }

    @Override
    public double getM00() {
        return m00;
    }

    @Override
    public double getM01() {
        return m01;
    }

    @Override
    public double getM02() {
        return m02;
    }

    @Override
    public double getM03() {
        return m03;
    }

    @Override
    public double getM10() {
        return m10;
    }

    @Override
    public double getM11() {
        return m11;
    }

    @Override
    public double getM12() {
        return m12;
    }

    @Override
    public double getM13() {
        return m13;
    }

    @Override
    public double getM20() {
        return m20;
    }

    @Override
    public double getM21() {
        return m21;
    }

    @Override
    public double getM22() {
        return m22;
    }

    @Override
    public double getM23() {
        return m23;
    }

    @Override
    public double getM30() {
        return m30;
    }

    @Override
    public double getM31() {
        return m31;
    }

    @Override
    public double getM32() {
        return m32;
    }

    @Override
    public double getM33() {
        return m33;
    }
}
