/*
 * Supplies the arithmetic for 4x4 transformation matrices whose sixteen entries are read only
 * through the getM00 to getM33 accessors, so a subclass needs only to expose those values. Inputs
 * are mapped as column vectors. Points get the translation column and a divide by the bottom-row
 * result, directions use only the upper-left 3x3 block, and 2D inputs are treated as having z
 * equal to 0. Products, transpose and inverse read the entries into locals and return new
 * AffineTransform3D objects, while the in-place methods overwrite their argument. isAffine and
 * isIdentity compare entries exactly.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.Serializable;

/**
 * Entry Mrc sits in row r and column c. Row r of any mapped result is row r of the matrix dotted
 * with the input, taken as a column vector.
 */
public abstract class AbstractTransform3D
        implements Serializable, Cloneable, Transform3D {
    /**
     * Each coordinate is read once through its getter, and the result is a new Vector3DMutable, so
     * v itself is not written.
     */
    @Override
    public Vec3 transform(final Vec3 v) {
        // A vector is only turned and scaled: the translation column and the bottom row take no
        // part.
        final double x = v.getX();
        final double y = v.getY();
        final double z = v.getZ();

        return new Vector3DMutable(
                getM00() * x + getM01() * y + getM02() * z,
                getM10() * x + getM11() * y + getM12() * z,
                getM20() * x + getM21() * y + getM22() * z);
    }

    @Override
    public Point3 transform(final Point3 v) {
        final double x = v.getX();
        final double y = v.getY();
        final double z = v.getZ();
        // A point carries an implied fourth coordinate of 1, so the translation column M03, M13,
        // M23 is added to each row.
        final double rx = getM00() * x + getM01() * y + getM02() * z + getM03();
        final double ry = getM10() * x + getM11() * y + getM12() * z + getM13();
        final double rz = getM20() * x + getM21() * y + getM22() * z + getM23();
        // w holds the reciprocal of the bottom-row result. For an affine matrix that row is (0, 0,
        // 0, 1), so w is 1 and the divide has no effect. With a bottom row of (0, 0, 1, 0) and z =
        // 2, w is 0.5 and all three coordinates are halved. If the bottom row sums to 0, 1/0 gives
        // infinity and the coordinates become infinite or NaN.
        final double w = 1 / (getM30() * x + getM31() * y + getM32() * z + getM33());
        return new Point3(w * rx,
                          w * ry,
                          w * rz);
    }

    @Override
    public Vec3 transform(final ShapeData v) {
        final double x = v.getX();
        final double y = v.getY();

        // Only x and y are read. The third column and the translation are left out, so the input
        // acts as a direction in the z = 0 plane.
        return new Vector3DMutable(
                getM00() * x + getM01() * y,
                getM10() * x + getM11() * y,
                getM20() * x + getM21() * y);
    }

    @Override
    public Point2 transform(final ModelEvent v) {
        final double x = v.getX();
        final double y = v.getY();
        // The input is treated as a point with z = 0. The third column drops out, but the
        // translation and the perspective divide are kept.
        final double rx = getM00() * x + getM01() * y + getM03();
        final double ry = getM10() * x + getM11() * y + getM13();
        final double rz = getM20() * x + getM21() * y + getM23();
        final double w = 1 / (getM30() * x + getM31() * y + getM33());
        return new Point3(w * rx,
                          w * ry,
                          w * rz);
    }

    @Override
    public Point2 transform(final Point2 v) {
        final double x = v.getX();
        final double y = v.getY();
        // A z value is read from the Point2 as well, so this follows the same full 3D point path
        // as the Point3 overload.
        final double z = v.getZ();
        final double rx = getM00() * x + getM01() * y + getM02() * z + getM03();
        final double ry = getM10() * x + getM11() * y + getM12() * z + getM13();
        final double rz = getM20() * x + getM21() * y + getM22() * z + getM23();
        final double w = 1 / (getM30() * x + getM31() * y + getM32() * z + getM33());
        return new Point3(w * rx,
                          w * ry,
                          w * rz);
    }

    @Override
    public Point3 transform(final Point22 w) {
        // The fields are read directly and z is taken as 0, so only the first, second and fourth
        // columns contribute.
        final double x = w.x;
        final double y = w.y;
        final double rx = getM00() * x + getM01() * y + getM03();
        final double ry = getM10() * x + getM11() * y + getM13();
        final double rz = getM20() * x + getM21() * y + getM23();
        // Named w1 because the parameter already uses w.
        final double w1 = 1 / (getM30() * x + getM31() * y + getM33());
        return new Point3(w1 * rx,
                          w1 * ry,
                          w1 * rz);
    }

    @Override
    public Point32 transformDirection(final Point32 v) {
        // Only the upper 3x3 block is used, so a pure translation returns a Point32 with the same
        // x, y and z.
        return new Point32(
                getM00() * v.x + getM01() * v.y + getM02() * v.z,
                getM10() * v.x + getM11() * v.y + getM12() * v.z,
                getM20() * v.x + getM21() * v.y + getM22() * v.z);
    }

    @Override
    public Vector3 transform(final Vector3 u) {
        final Vector3 result = new Vector3(
                getM00() * u.x + getM01() * u.y + getM02() * u.z + getM03(),
                getM10() * u.x + getM11() * u.y + getM12() * u.z + getM13(),
                getM20() * u.x + getM21() * u.y + getM22() * u.z + getM23());
        // The whole result is scaled by the reciprocal of the bottom-row value. This is the same
        // perspective divide used for points above.
        result.scale(1 / (getM30() * u.x + getM31() * u.y + getM32() * u.z + getM33()));
        return result;
    }

    @Override
    public Vector3 transform(final AwtPoint2D q) {
        // The input is treated as a point with z = 0, so the third column is skipped while the
        // translation and the divide are kept.
        final Vector3 result = new Vector3(
                getM00() * q.x + getM01() * q.y + getM03(),
                getM10() * q.x + getM11() * q.y + getM13(),
                getM20() * q.x + getM21() * q.y + getM23());
        result.scale(1 / (getM30() * q.x + getM31() * q.y + getM33()));
        return result;
    }

    /**
     * Returns this times other. When the product is applied to a point, other acts first and this
     * acts second. A null other yields an AffineTransform3D holding this matrix's values.
     */
    @Override
    public Transform3D multiply(final Transform3D other) {

        final double t00;
        final double t10;
        final double t20;
        final double t30;

        final double t01;
        final double t11;
        final double t21;
        final double t31;

        final double t02;
        final double t12;
        final double t22;
        final double t32;

        final double t03;
        final double t13;
        final double t23;
        final double t33;

        if (other != null) {
            // Each entry is fetched once into a local instead of being read four times inside the
            // sums.
            t00 = getM00();
            t10 = getM10();
            t20 = getM20();
            t30 = getM30();
            t01 = getM01();
            t11 = getM11();
            t21 = getM21();
            t31 = getM31();
            t02 = getM02();
            t12 = getM12();
            t22 = getM22();
            t32 = getM32();
            t03 = getM03();
            t13 = getM13();
            t23 = getM23();
            t33 = getM33();

            final double o00;
            final double o10;
            final double o20;
            final double o30;
            final double o01;
            final double o11;
            final double o21;
            final double o31;
            final double o02;
            final double o12;
            final double o22;
            final double o32;
            final double o03;
            final double o13;
            final double o23;
            final double o33;

            // General path: other has a non-trivial bottom row, so all sixteen of its entries take
            // part.
            if (!other.isAffine()) {
                o00 = other.getM00();
                o10 = other.getM10();
                o20 = other.getM20();
                o30 = other.getM30();
                o01 = other.getM01();
                o11 = other.getM11();
                o21 = other.getM21();
                o31 = other.getM31();
                o02 = other.getM02();
                o12 = other.getM12();
                o22 = other.getM22();
                o32 = other.getM32();
                o03 = other.getM03();
                o13 = other.getM13();
                o23 = other.getM23();
                o33 = other.getM33();

                // Result entry (r, c) is row r of this dotted with column c of other. For example,
                // M00 is t00 * o00 + t01 * o10 + t02 * o20 + t03 * o30.
                return new AffineTransform3D(
                        t00 * o00 + t01 * o10 + t02 * o20 + t03 * o30,
                        t00 * o01 + t01 * o11 + t02 * o21 + t03 * o31,
                        t00 * o02 + t01 * o12 + t02 * o22 + t03 * o32,
                        t00 * o03 + t01 * o13 + t02 * o23 + t03 * o33,

                        t10 * o00 + t11 * o10 + t12 * o20 + t13 * o30,
                        t10 * o01 + t11 * o11 + t12 * o21 + t13 * o31,
                        t10 * o02 + t11 * o12 + t12 * o22 + t13 * o32,
                        t10 * o03 + t11 * o13 + t12 * o23 + t13 * o33,

                        t20 * o00 + t21 * o10 + t22 * o20 + t23 * o30,
                        t20 * o01 + t21 * o11 + t22 * o21 + t23 * o31,
                        t20 * o02 + t21 * o12 + t22 * o22 + t23 * o32,
                        t20 * o03 + t21 * o13 + t22 * o23 + t23 * o33,

                        t30 * o00 + t31 * o10 + t32 * o20 + t33 * o30,
                        t30 * o01 + t31 * o11 + t32 * o21 + t33 * o31,
                        t30 * o02 + t31 * o12 + t32 * o22 + t33 * o32,
                        t30 * o03 + t31 * o13 + t32 * o23 + t33 * o33);
            }

            // isAffine guaranteed o30, o31 and o32 are 0 and o33 is 1. Those products are dropped,
            // and t03, t13, t23 and t33 are added directly to the last column. For example, M03
            // becomes t00 * o03 + t01 * o13 + t02 * o23 + t03. This shortcut is only valid because
            // of that check.
            o00 = other.getM00();
            o10 = other.getM10();
            o20 = other.getM20();
            o01 = other.getM01();
            o11 = other.getM11();
            o21 = other.getM21();
            o02 = other.getM02();
            o12 = other.getM12();
            o22 = other.getM22();
            o03 = other.getM03();
            o13 = other.getM13();
            o23 = other.getM23();

            return new AffineTransform3D(
                    t00 * o00 + t01 * o10 + t02 * o20,
                    t00 * o01 + t01 * o11 + t02 * o21,
                    t00 * o02 + t01 * o12 + t02 * o22,
                    t00 * o03 + t01 * o13 + t02 * o23 + t03,

                    t10 * o00 + t11 * o10 + t12 * o20,
                    t10 * o01 + t11 * o11 + t12 * o21,
                    t10 * o02 + t11 * o12 + t12 * o22,
                    t10 * o03 + t11 * o13 + t12 * o23 + t13,

                    t20 * o00 + t21 * o10 + t22 * o20,
                    t20 * o01 + t21 * o11 + t22 * o21,
                    t20 * o02 + t21 * o12 + t22 * o22,
                    t20 * o03 + t21 * o13 + t22 * o23 + t23,

                    t30 * o00 + t31 * o10 + t32 * o20,
                    t30 * o01 + t31 * o11 + t32 * o21,
                    t30 * o02 + t31 * o12 + t32 * o22,
                    t30 * o03 + t31 * o13 + t32 * o23 + t33);
        } else {
            // With no other matrix, the product is just a copy of this one.
            return new AffineTransform3D(this);
        }
    }

    @Override
    public HomogeneousPoint3D transformCopy(final HomogeneousPoint3D v) {
        // A new HomogeneousPoint3D is built from v and transformed. The result is returned instead
        // of v.
        HomogeneousPoint3D result = new HomogeneousPoint3D(v);
        transformInPlace(result);
        return result;
    }

    /**
     * Apply the full 4x4 matrix to the given 4D vector in place.
     *
     * @param v the vector to be transformed
     */
    @Override
    public void transformInPlace(final HomogeneousPoint3D v) {
        // All four results go into locals first because each row reads every component of v.
        // Writing v.x early would feed the new x into the y, z and w rows. There is no divide by
        // w, so the homogeneous coordinate stays with the caller.
        double x, y, z, w;
        x = getM00() * v.x + getM01() * v.y + getM02() * v.z + getM03() * v.w;
        y = getM10() * v.x + getM11() * v.y + getM12() * v.z + getM13() * v.w;
        z = getM20() * v.x + getM21() * v.y + getM22() * v.z + getM23() * v.w;
        w = getM30() * v.x + getM31() * v.y + getM32() * v.z + getM33() * v.w;
        v.x = x;
        v.y = y;
        v.z = z;
        v.w = w;
    }

    /**
     * Always computes the full sixteen-term product with no affine shortcut, in the same order as
     * above, this times o. A null o yields a copy of this.
     */
    @Override
    public AffineTransform3D multiply(final AffineTransform3D o) {
        final double t00;
        final double t10;
        final double t20;
        final double t30;

        final double t01;
        final double t11;
        final double t21;
        final double t31;

        final double t02;
        final double t12;
        final double t22;
        final double t32;

        final double t03;
        final double t13;
        final double t23;
        final double t33;

        if (o != null) {

            t00 = getM00();
            t10 = getM10();
            t20 = getM20();
            t30 = getM30();

            t01 = getM01();
            t11 = getM11();
            t21 = getM21();
            t31 = getM31();

            t02 = getM02();
            t12 = getM12();
            t22 = getM22();
            t32 = getM32();

            t03 = getM03();
            t13 = getM13();
            t23 = getM23();
            t33 = getM33();

            final double o00 = o.getM00();
            final double o10 = o.getM10();
            final double o20 = o.getM20();
            final double o30 = o.getM30();

            final double o01 = o.getM01();
            final double o11 = o.getM11();
            final double o21 = o.getM21();
            final double o31 = o.getM31();

            final double o02 = o.getM02();
            final double o12 = o.getM12();
            final double o22 = o.getM22();
            final double o32 = o.getM32();

            final double o03 = o.getM03();
            final double o13 = o.getM13();
            final double o23 = o.getM23();
            final double o33 = o.getM33();

            return new AffineTransform3D(
                    t00 * o00 + t01 * o10 + t02 * o20 + t03 * o30,
                    t00 * o01 + t01 * o11 + t02 * o21 + t03 * o31,
                    t00 * o02 + t01 * o12 + t02 * o22 + t03 * o32,
                    t00 * o03 + t01 * o13 + t02 * o23 + t03 * o33,

                    t10 * o00 + t11 * o10 + t12 * o20 + t13 * o30,
                    t10 * o01 + t11 * o11 + t12 * o21 + t13 * o31,
                    t10 * o02 + t11 * o12 + t12 * o22 + t13 * o32,
                    t10 * o03 + t11 * o13 + t12 * o23 + t13 * o33,

                    t20 * o00 + t21 * o10 + t22 * o20 + t23 * o30,
                    t20 * o01 + t21 * o11 + t22 * o21 + t23 * o31,
                    t20 * o02 + t21 * o12 + t22 * o22 + t23 * o32,
                    t20 * o03 + t21 * o13 + t22 * o23 + t23 * o33,

                    t30 * o00 + t31 * o10 + t32 * o20 + t33 * o30,
                    t30 * o01 + t31 * o11 + t32 * o21 + t33 * o31,
                    t30 * o02 + t31 * o12 + t32 * o22 + t33 * o32,
                    t30 * o03 + t31 * o13 + t32 * o23 + t33 * o33);
        } else {
            return new AffineTransform3D(this);
        }
    }

    @Override
    public double[] toArray() {
        // The entries are in row-major order, so entry (r, c) is at index 4 * r + c. For example,
        // M13 is at index 7 and M30 is at index 12.
        return new double[]{getM00(), getM01(), getM02(), getM03(),
                getM10(), getM11(), getM12(), getM13(),
                getM20(), getM21(), getM22(), getM23(),
                getM30(), getM31(), getM32(), getM33()};
    }

    @Override
    public void transformDirectionInPlace(final Point32 v) {
        // The locals are needed for the same reason as in the homogeneous in-place method. The
        // translation column and the bottom row are not used.
        double x, y, z;
        x = getM00() * v.x + getM01() * v.y + getM02() * v.z;
        y = getM10() * v.x + getM11() * v.y + getM12() * v.z;
        z = getM20() * v.x + getM21() * v.y + getM22() * v.z;
        v.x = x;
        v.y = y;
        v.z = z;
    }

    @Override
    public void transformInPlace(final Vector3 u) {
        // u is treated as a point with an implied fourth coordinate of 1. The results are held in
        // locals until all four rows are computed.
        final double x = getM00() * u.x + getM01() * u.y + getM02() * u.z + getM03();
        final double y = getM10() * u.x + getM11() * u.y + getM12() * u.z + getM13();
        final double z = getM20() * u.x + getM21() * u.y + getM22() * u.z + getM23();
        final double w = getM30() * u.x + getM31() * u.y + getM32() * u.z + getM33();
        // This is the perspective divide. If w is 0, the double division gives infinity or NaN
        // rather than throwing.
        u.x = x / w;
        u.y = y / w;
        u.z = z / w;
    }

    @Override
    public double determinant() {
        final double t00;
        final double t10;
        final double t20;
        final double t30;

        final double t01;
        final double t11;
        final double t21;
        final double t31;

        final double t02;
        final double t12;
        final double t22;
        final double t32;

        final double t03;
        final double t13;
        final double t23;
        final double t33;

        t00 = getM00();
        t10 = getM10();
        t20 = getM20();
        t30 = getM30();

        t01 = getM01();
        t11 = getM11();
        t21 = getM21();
        t31 = getM31();

        t02 = getM02();
        t12 = getM12();
        t22 = getM22();
        t32 = getM32();

        t03 = getM03();
        t13 = getM13();
        t23 = getM23();
        t33 = getM33();

        // Laplace expansion along row 0. Each bracket is the 3x3 minor left after dropping row 0
        // and column c, with signs +, -, +, -. For the identity, only the t00 term is nonzero and
        // it evaluates to 1.
        return t00 * (t11 * (t22 * t33 - t23 * t32) - t12 * (t21 * t33 - t23 * t31) + t13 * (t21 * t32 - t22 * t31))
                - t01 * (t10 * (t22 * t33 - t23 * t32) - t12 * (t20 * t33 - t23 * t30) + t13 * (t20 * t32 - t22 * t30))
                + t02 * (t10 * (t21 * t33 - t23 * t31) - t11 * (t20 * t33 - t23 * t30) + t13 * (t20 * t31 - t21 * t30))
                - t03 * (t10 * (t21 * t32 - t22 * t31) - t11 * (t20 * t32 - t22 * t30) + t12 * (t20 * t31 - t21 * t30));

    }

    @Override
    public boolean isAffine() {
        // The test is exact. Even a value as small as 1e-17 in M30 makes the matrix non-affine and
        // sends multiply down its full sixteen-term path.
        return getM32() == 0 &&
                getM30() == 0 &&
                getM31() == 0 &&
                getM33() == 1;
    }

    @Override
    public Transform3D transposed() {
        // Result entry (r, c) is this matrix's entry (c, r). The result is always an
        // AffineTransform3D, whatever the subclass of this.
        return new AffineTransform3D(
                getM00(), getM10(), getM20(), getM30(),
                getM01(), getM11(), getM21(), getM31(),
                getM02(), getM12(), getM22(), getM32(),
                getM03(), getM13(), getM23(), getM33());
    }

    @Override
    public Transform3D inverse() {
        final double t00;
        final double t10;
        final double t20;
        final double t30;

        final double t01;
        final double t11;
        final double t21;
        final double t31;

        final double t02;
        final double t12;
        final double t22;
        final double t32;

        final double t03;
        final double t13;
        final double t23;
        final double t33;

        t00 = getM00();
        t10 = getM10();
        t20 = getM20();
        t30 = getM30();

        t01 = getM01();
        t11 = getM11();
        t21 = getM21();
        t31 = getM31();

        t02 = getM02();
        t12 = getM12();
        t22 = getM22();
        t32 = getM32();

        t03 = getM03();
        t13 = getM13();
        t23 = getM23();
        t33 = getM33();

        final double det;

        // Same first-row expansion as determinant, computed here from the same locals.
        det = t00 * (t11 * (t22 * t33 - t23 * t32) - t12 * (t21 * t33 - t23 * t31) + t13 * (t21 * t32 - t22 * t31))
                - t01 * (t10 * (t22 * t33 - t23 * t32) - t12 * (t20 * t33 - t23 * t30) + t13 * (t20 * t32 - t22 * t30))
                + t02 * (t10 * (t21 * t33 - t23 * t31) - t11 * (t20 * t33 - t23 * t30) + t13 * (t20 * t31 - t21 * t30))
                - t03 * (t10 * (t21 * t32 - t22 * t31) - t11 * (t20 * t32 - t22 * t30) + t12 * (t20 * t31 - t21 * t30));

        // Only an exact zero is caught, so callers must handle a null result. A nearly singular
        // matrix passes and yields very large entries.
        if (det == 0) {
            return null;
        }

        // The reciprocal is taken once and then multiplied into all sixteen cofactors.
        final double ooDet = 1.0 / det;

        // Each entry is the cofactor of the transposed position divided by det, which is the
        // adjugate formula. For diag(2, 2, 2, 1), det is 8 and the first cofactor is 2 * (2 * 1) =
        // 4, giving 0.5. The full inverse is diag(0.5, 0.5, 0.5, 1).
        return new AffineTransform3D(
                (t11 * (t22 * t33 - t23 * t32) - t12 * (t21 * t33 - t23 * t31) + t13 * (t21 * t32 - t22 * t31)) * ooDet,
                -(t01 * (t22 * t33 - t23 * t32) - t02 * (t21 * t33 - t23 * t31) + t03 * (t21 * t32 - t22 * t31)) * ooDet,
                (t01 * (t12 * t33 - t13 * t32) - t02 * (t11 * t33 - t13 * t31) + t03 * (t11 * t32 - t12 * t31)) * ooDet,
                -(t01 * (t12 * t23 - t13 * t22) - t02 * (t11 * t23 - t13 * t21) + t03 * (t11 * t22 - t12 * t21)) * ooDet,

                -(t10 * (t22 * t33 - t23 * t32) - t12 * (t20 * t33 - t23 * t30) + t13 * (t20 * t32 - t22 * t30)) * ooDet,
                (t00 * (t22 * t33 - t23 * t32) - t02 * (t20 * t33 - t23 * t30) + t03 * (t20 * t32 - t22 * t30)) * ooDet,
                -(t00 * (t12 * t33 - t13 * t32) - t02 * (t10 * t33 - t13 * t30) + t03 * (t10 * t32 - t12 * t30)) * ooDet,
                (t00 * (t12 * t23 - t13 * t22) - t02 * (t10 * t23 - t13 * t20) + t03 * (t10 * t22 - t12 * t20)) * ooDet,

                (t10 * (t21 * t33 - t23 * t31) - t11 * (t20 * t33 - t23 * t30) + t13 * (t20 * t31 - t21 * t30)) * ooDet,
                -(t00 * (t21 * t33 - t23 * t31) - t01 * (t20 * t33 - t23 * t30) + t03 * (t20 * t31 - t21 * t30)) * ooDet,
                (t00 * (t11 * t33 - t13 * t31) - t01 * (t10 * t33 - t13 * t30) + t03 * (t10 * t31 - t11 * t30)) * ooDet,
                -(t00 * (t11 * t23 - t13 * t21) - t01 * (t10 * t23 - t13 * t20) + t03 * (t10 * t21 - t11 * t20)) * ooDet,

                -(t10 * (t21 * t32 - t22 * t31) - t11 * (t20 * t32 - t22 * t30) + t12 * (t20 * t31 - t21 * t30)) * ooDet,
                (t00 * (t21 * t32 - t22 * t31) - t01 * (t20 * t32 - t22 * t30) + t02 * (t20 * t31 - t21 * t30)) * ooDet,
                -(t00 * (t11 * t32 - t12 * t31) - t01 * (t10 * t32 - t12 * t30) + t02 * (t10 * t31 - t11 * t30)) * ooDet,
                (t00 * (t11 * t22 - t12 * t21) - t01 * (t10 * t22 - t12 * t20) + t02 * (t10 * t21 - t11 * t20)) * ooDet);
    }

    @Override
    public Transform3D copy() {
        // The class implements Cloneable, so Object.clone normally succeeds with a field-by-field
        // copy. The catch falls back to an AffineTransform3D holding the same sixteen values.
        try {
            return (Transform3D) clone();
        } catch (CloneNotSupportedException e) {
            Debug.d(e);
            return new AffineTransform3D(this);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field of the runtime class, including subclass fields. Object
        // references are shared rather than duplicated.
        return super.clone();
    }

    @Override
    public boolean isIdentity() {
        // Exact comparison, so a matrix carrying rounding error such as 1.0000000000000002 on the
        // diagonal is not reported as the identity.
        return getM00() == 1 && getM01() == 0 && getM02() == 0 && getM03() == 0
                && getM10() == 0 && getM11() == 1 && getM12() == 0 && getM13() == 0
                && getM20() == 0 && getM21() == 0 && getM22() == 1 && getM23() == 0
                && getM30() == 0 && getM31() == 0 && getM32() == 0 && getM33() == 1;
    }
}
