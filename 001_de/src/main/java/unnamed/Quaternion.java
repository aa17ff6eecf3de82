package unnamed;

import java.io.Serializable;

/**
 * Components are stored as (i, j, k, real). The no-argument constructor gives the identity
 * (0,0,0,1). Unit length is not required anywhere in this class.
 */
public final class Quaternion implements Serializable, Cloneable, HasCoordinates {

    private double imagX;
    private double imagY;
    private double imagZ;
    private double real;

    /** Creates a Quaternion from two vectors: the imaginary part is their cross product,
     * the real part their dot product.
     *
     * Both vectors are normalized in place first.
     *
     * @param col0 the first vector
     * @param col1 the second vector
     */
    public Quaternion(Point32 col0, Point32 col1) {
        // The caller's vectors are modified. The result is (cross, dot) of the unit vectors:
        // UNIT_X and UNIT_Y give (0,0,1,0).
        col0.normalizeInPlace();
        col1.normalizeInPlace();
        imagX = col0.y * col1.z - col0.z * col1.y;
        imagY = col0.z * col1.x - col0.x * col1.z;
        imagZ = col0.x * col1.y - col0.y * col1.x;
        real = col0.x * col1.x + col0.y * col1.y + col0.z * col1.z;
    }

    /** Creates and initializes a Quaternion from the given Quaternion.
     *
     * @param other A Quaternion from which to copy values.
     */
    public Quaternion(Quaternion other) {
        this(other.imagX, other.imagY, other.imagZ, other.real);
    }

    /** Creates and initializes a Quaternion from the given values.
     *
     * @param x the value to assign to i
     * @param y the value to assign to j
     * @param z the value to assign to k
     * @param w the value to assign to real
     */
    public Quaternion(double x, double y, double z, double w) {
        imagX = x;
        imagY = y;
        imagZ = z;
        real = w;
    }

    /** Constructs and initializes a Quaternion to (0, 0, 0, 1). */
    public Quaternion() {
        this(0, 0, 0, 1);
    }

    /** Creates a 3x3 rotation matrix from this Quaternion.
     *
     * The Quaternion need not be normalized.
     *
     * @return a Transform3D matrix, which represents the same rotation as this Quaternion.
     */
    public Transform3D toMatrix() {
        double norm;
        double s;
        double xs, ys, zs;
        double wx, wy, wz;
        double xx, xy, xz;
        double yy, yz, zz;
        // norm is the squared length. Dividing by it keeps the matrix a pure rotation for non-unit
        // quaternions: (0,0,0,2) gives norm 4 and s 0.5. A zero quaternion gives s 0, which yields
        // the identity matrix.
        norm = (imagX * imagX + imagY * imagY + imagZ * imagZ + real * real);
        s = (norm > 0.0) ? 2.0 / norm : 0.0;

        xs = imagX * s;  ys = imagY * s;  zs = imagZ * s;
        wx = real * xs;  wy = real * ys;  wz = real * zs;
        xx = imagX * xs; xy = imagX * ys; xz = imagX * zs;
        yy = imagY * ys; yz = imagY * zs; zz = imagZ * zs;

        // Arguments are listed row by row. For example, (0,0,1,0) gives s 2 and zz 2, so the
        // diagonal is (-1,-1,1): a half turn about Z.
        return new AffineTransform3D(1 - yy - zz,   (xy - wz),     (xz + wy),
                                     (xy + wz),     1 - xx - zz,   (yz - wx),
                                     (xz - wy),     (yz + wx),     1 - xx - yy);
    }

    /** Compute the product of this Quaternion and another (result = this * other).
     *
     * NOTE: This product is generally not commutative.
     *
     * @param other The other Quaternion value.
     * @return The product, a Quaternion.
     */
    public Quaternion multiply(Quaternion other) {
        // This is the Hamilton product, this * other. With i=(1,0,0,0) and j=(0,1,0,0), i*j is
        // (0,0,1,0) but j*i is (0,0,-1,0).
        double product_0 = real*other.imagX + imagX*other.real + imagY*other.imagZ - imagZ*other.imagY;
        double product_1 = real*other.imagY + imagY*other.real + imagZ*other.imagX - imagX*other.imagZ;
        double product_2 = real*other.imagZ + imagZ*other.real + imagX*other.imagY - imagY*other.imagX;
        double product_3 = real*other.real  - imagX*other.imagX - imagY*other.imagY   - imagZ*other.imagZ;
        return new Quaternion(product_0, product_1, product_2, product_3);
    }

    /** Returns a string representation of this Quaternion, in the format [#i,j,k,w#].
     *
     * @return The string representation of this Quaternion.
     */
    @Override
    public String toString() {
        return "[#" + imagX + "," + imagY + "," + imagZ + "," + real + "#]";
    }

    /** Returns a clone of this Quaternion, which can then be safely modified without affecting this Quaternion.
     *
     * @return A new Quaternion that is an independent copy of this.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone cannot throw here. All fields are
            // primitives, so the copy shares no state.
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Quaternion quaternion = (Quaternion) obj;

        // Double.compare treats NaN as equal to NaN, and 0.0 as different from -0.0.
        if (Double.compare(quaternion.real, real) != 0)
            return false;
        if (Double.compare(quaternion.imagX, imagX) != 0)
            return false;
        if (Double.compare(quaternion.imagY, imagY) != 0)
            return false;
        if (Double.compare(quaternion.imagZ, imagZ) != 0)
            return false;

        return true;
    }
    @Override
    public int hashCode() {
        long temp;
        int result;

        // Both 0.0 and -0.0 hash as 0L. This agrees with equals, which is stricter about zero
        // signs.
        temp = imagX != 0.0d ? Double.doubleToLongBits(imagX) : 0L;
        result = (int) (temp ^ (temp >>> 32));

        temp = imagY != 0.0d ? Double.doubleToLongBits(imagY) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = imagZ != 0.0d ? Double.doubleToLongBits(imagZ) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = real != 0.0d ? Double.doubleToLongBits(real) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        return result;
    }

    /**
     * X, Y and Z map to i, j and k; W maps to the real part.
     */
    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X:
                return imagX;
            case Y:
                return imagY;
            case Z:
                return imagZ;
            case W:
                return real;
        }
        throw new IllegalArgumentException("coord is invalid: " + coord);
    }

    /**
     * Every sine and cosine uses half of its angle. All angles zero give (0,0,0,1).
     */
    public static Quaternion fromEulerAngles(double xAngle, double yAngle, double zAngle) {
        double c0 = Math.cos(xAngle * 0.5);
        double sin_x = Math.sin(xAngle * 0.5);
        double c1 = Math.cos(yAngle * 0.5);
        double s1 = Math.sin(yAngle * 0.5);
        double c2 = Math.cos(zAngle * 0.5);
        double s2 = Math.sin(zAngle * 0.5);
        return new Quaternion(   (c2 * c1 * sin_x - s2 * s1 * c0),
                            (c2 * s1 * c0 + s2 * c1 * sin_x),
                            (s2 * c1 * c0 - c2 * s1 * sin_x),
                            (c2 * c1 * c0 + s2 * s1 * sin_x));
    }

    /** Creates and initialized a Quaternion representing the rotation described by the axis-angle, non-normalized arguments.
     *
     * @param x The x-vector component of the axis, x COMPONENT
     * @param y The y-vector component of the axis, y COMPONENT
     * @param z The z-vector component of the axis, z COMPONENT
     * @param angleRadians The rotation angle, in radians, about the axis.
     *
     * @return The rotation Quaternion.
     */
    public static Quaternion fromAxisAngle(double x, double y, double z, double angleRadians) {
        // The axis is normalized, so only its direction matters. Axis (0,0,2) with angle π gives
        // about (0,0,1,0).
        Point32 axis = new Point32(x, y, z);
        axis.normalizeInPlace();
        double s = Math.sin(angleRadians * 0.5);
        return new Quaternion(s * axis.x, s * axis.y, s * axis.z, Math.cos(angleRadians * 0.5));
    }

    /** Creates a Quaternion representing the same rotation as the given matrix.
     *
     * Returns the identity Quaternion if the transformed axes degenerate to zero.
     *
     * @param m The rotation matrix for which you want a representative Quaternion.
     *
     * @return The Quaternion representative of the rotation matrix m.
     */
    public static Quaternion fromMatrix(Transform3D m) {
        // These checks use ==, so they only catch a degenerate axis when normalize returns the
        // shared Vec3.ZERO instance.
        Vec3 x = m.transform(Vec3.UNIT_X).normalize();
        if (x == Vec3.ZERO) {
            return new Quaternion();
        }
        Vec3 y = m.transform(Vec3.UNIT_Y).normalize();
        if (y == Vec3.ZERO) {
            return new Quaternion();
        }
        // Rebuilding z from x and y, then y from z and x, makes the three axes orthonormal even
        // when m scales or shears. x keeps its direction exactly.
        Vec3 z = x.cross(y).normalize();
        if (z == Vec3.ZERO) {
            return new Quaternion();
        }
        y = z.cross(x).normalize();
        if (y == Vec3.ZERO) {
            return new Quaternion();
        }

        // The index names follow a 4x4 column-major layout with 3 and 7 skipped. mat_0 to mat_2
        // hold the image of UNIT_X.
        double mat_0 = x.getX(), mat_1 = x.getY(), mat_2 = x.getZ();
        double mat_4 = y.getX(), mat_5 = y.getY(), mat_6 = y.getZ();
        double mat_8 = z.getX(), mat_9 = z.getY(), mat_10= z.getZ();

        // With the 0.25 factor, each value is the squared magnitude of one component. For the
        // identity, w gives 0.25*(1+1+1+1)=1 and the others give 0.
        double four_x_squared_minus_1 = 0.25 * (1 + mat_0 - mat_5 - mat_10);
        double four_y_squared_minus_1 = 0.25 * (1 - mat_0 + mat_5 - mat_10);
        double four_z_squared_minus_1 = 0.25 * (1 - mat_0 - mat_5 + mat_10);
        double four_w_squared_minus_1 = 0.25 * (1 + mat_0 + mat_5 + mat_10);

        // Rounding can push a value slightly below zero. Clamping to 0 keeps Math.sqrt from
        // returning NaN.
        double abs_x = (four_x_squared_minus_1 > 0) ? Math.sqrt(four_x_squared_minus_1) : 0.0f;
        double abs_y = (four_y_squared_minus_1 > 0) ? Math.sqrt(four_y_squared_minus_1) : 0.0f;
        double abs_z = (four_z_squared_minus_1 > 0) ? Math.sqrt(four_z_squared_minus_1) : 0.0f;
        double abs_w = (four_w_squared_minus_1 > 0) ? Math.sqrt(four_w_squared_minus_1) : 0.0f;

        /* Fix the signs of the other components relative to the largest one */
        if (abs_w >= abs_x && abs_w >= abs_y && abs_w >= abs_z) {
            abs_x *= Math.signum(mat_6 - mat_9);
            abs_y *= Math.signum(mat_8 - mat_2);
            abs_z *= Math.signum(mat_1 - mat_4);
        } else if (abs_x >= abs_w && abs_x >= abs_y && abs_x >= abs_z) {
            abs_y *= Math.signum(mat_1 + mat_4);
            abs_z *= Math.signum(mat_8 + mat_2);
            abs_w *= Math.signum(mat_6 - mat_9);
        } else if (abs_y >= abs_w && abs_y >= abs_x && abs_y >= abs_z) {
            abs_x *= Math.signum(mat_1 + mat_4);
            abs_z *= Math.signum(mat_6 + mat_9);
            abs_w *= Math.signum(mat_8 - mat_2);
        } else if (abs_z >= abs_w && abs_z >= abs_x && abs_z >= abs_y) {
            abs_x *= Math.signum(mat_8 + mat_2);
            abs_y *= Math.signum(mat_6 + mat_9);
            abs_w *= Math.signum(mat_1 - mat_4);
        } else {
            // Should never happen...
            throw new InternalError("Algorithm Failure!");
        }
        /* Normalize the Quaternion */
        double factor = Math.sqrt(abs_w*abs_w + abs_x*abs_x + abs_y*abs_y + abs_z*abs_z);
        // A zero length leaves factor at 0, giving all-zero components instead of dividing by
        // zero.
        if (factor > 0) {
            factor = 1 / factor;
        }
        return new Quaternion(abs_x * factor, abs_y * factor, abs_z * factor, abs_w * factor);
    }
}
