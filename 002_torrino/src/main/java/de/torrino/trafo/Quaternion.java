package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;

import java.util.Objects;

/**
 * A quaternion with the imaginary parts x, y, z and the real part w.
 */
public final
class Quaternion
        implements Coordinates, java.io.Serializable, Cloneable
{
    private static final long serialVersionUID = -7208665067585320570L;

    /**
     * x, y and z are the imaginary part and w the real part. Points are built with w = 1 and
     * vectors with w = 0, which translate() and getProjection() depend on.
     */
    private double x, y, z, w;

    /**
     * Creates a new Quaternion from 2 3D-Vectors.<br>
     * This Quaternion can then be used to rotate any 3D-Point or 3D-Vector into an other basis
     * defined by the old and new base.
     * Both vectors are normalized in place.
     *
     * @param oldBasisZ the vector in which the real operator will be set to the new Z-Axis
     * @param newBasisZ the vector which will become the new Z-Axis
     */
    public Quaternion(@NotNull final Vector3D oldBasisZ, @NotNull final Vector3D newBasisZ)
    {
        // Both arguments are normalized in place, so the caller's vectors are changed. The
        // imaginary part is their cross product and w their dot product. For example, old (0,0,1)
        // and new (1,0,0) give (0,1,0,0).
        oldBasisZ.normalize();
        newBasisZ.normalize();

        // The three components below are the cross product old × new, which is perpendicular to
        // both vectors.
        x = oldBasisZ.y * newBasisZ.z - oldBasisZ.z * newBasisZ.y;
        y = oldBasisZ.z * newBasisZ.x - oldBasisZ.x * newBasisZ.z;
        z = oldBasisZ.x * newBasisZ.y - oldBasisZ.y * newBasisZ.x;
        // w is the dot product, which is the cosine of the angle between the two normalized
        // vectors.
        w = oldBasisZ.x * newBasisZ.x + oldBasisZ.y * newBasisZ.y + oldBasisZ.z * newBasisZ.z;
    }

    /**
     * Creates a new Quaternion from a 3D-Point.<br>
     *
     * @param point the point from which the x,y,z coordinates will be set to the returned Quaternions imaginary operators
     *              the realOperator will be set to 1
     */
    public Quaternion(@NotNull final Point3D point)
    {
        x = point.x;
        y = point.y;
        z = point.z;
        w = 1;
    }

    /**
     * Creates a new Quaternion from a 3D-Vector.<br>
     *
     * @param vector the vector from which the x,y,z coordinates will be set to the returned Quaternions imaginary operators
     *               the realOperator will be set to 0
     */
    public Quaternion(@NotNull final Vector3D vector)
    {
        x = vector.x;
        y = vector.y;
        z = vector.z;
        w = 0;
    }

    /**
     * Deep copy constructor. This is identical to clone.
     *
     * @param src source quaternion.
     * @see #clone()
     */
    public Quaternion(@NotNull final Quaternion src)
    {
        // Copies the four primitive fields, giving the same result as clone().
        this(src.x, src.y, src.z, src.w);
    }

    /**
     * Creates a new Quaternion from the given values.
     *
     * @param x x component of the quaternion.
     * @param y y component of the quaternion.
     * @param z z component of the quaternion.
     * @param w w component of the quaternion.
     */
    public Quaternion(final double x, final double y, final double z, final double w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Creates a new identity quaternion with x, y and z set to 0 and w set to 1.
     */
    public Quaternion()
    {
        this(0, 0, 0, 1);
    }

    /**
     * Creates a 3x3 rotation matrix from this quaternion.
     *
     * @see #getRotationMatrix()
     * @deprecated replace with more accurately named {@link #getRotationMatrix()}
     */
    @NotNull
    @Deprecated
    public Matrix3X3 getMatrix()
    {
        return getRotationMatrix();
    }

    /**
     * Creates a 3x3 rotation matrix from this quaternion.
     */
    @NotNull
    public Matrix3X3 getRotationMatrix()
    {
        // The rotation formulas are divided by the squared norm, so a non-unit quaternion still
        // yields a pure rotation. For example, (0,0,0,2) has norm 4 and gives the identity
        // rotation.
        final double norm = x * x + y * y + z * z + w * w;
        // A zero quaternion has no rotation, and dividing by it would produce infinities.
        if (norm == 0.0)
        {
            return new Matrix3X3();
        }

        final double xs = x * (2.0 / norm);
        final double ys = y * (2.0 / norm);
        final double zs = z * (2.0 / norm);
        final double wx = w * xs;
        final double wy = w * ys;
        final double wz = w * zs;
        final double xx = x * xs;
        final double xy = x * ys;
        final double xz = x * zs;
        final double yy = y * ys;
        final double yz = y * zs;
        final double zz = z * zs;
        return new Matrix3X3(1 - yy - zz, xy - wz, xz + wy,
                             xy + wz, 1 - xx - zz, yz - wx,
                             xz - wy, yz + wx, 1 - xx - yy);
    }

    /**
     * Normalize this quaternion to unit values.
     */
    public void normalize()
    {
        double norm = x * x + y * y + z * z + w * w;

        // Zero has no direction to scale to. A norm of exactly 1 is skipped to avoid needless
        // rounding. For example, (0,0,3,4) has norm 25 and scales by 0.2 to (0,0,0.6,0.8).
        if ((norm > 0.0) && (norm != 1.))
        {
            norm = 1.0 / Math.sqrt(norm);
            x *= norm;
            y *= norm;
            z *= norm;
            w *= norm;
        }
    }

    /**
     * Return a normalized quaternion without modifying this quaternion.
     *
     * @return the normalized quaternion
     */
    @NotNull
    public Quaternion getNormalized()
    {
        final Quaternion q = new Quaternion(this);
        q.normalize();
        return q;
    }

    /**
     * Converts this quaternion into a transformation.
     *
     * @return this quaternion transformed into a transformation with unsignificant translation.
     */
    @NotNull
    public Transformation3D toRotationTransformation()
    {
        final Quaternion normalized = this.getNormalized();
        // For a unit quaternion w = cos(θ/2), so this factor is sin(θ/2). It is zero when w is ±1,
        // where the axis is undefined.
        final double factor = Math.sqrt(1 - normalized.w * normalized.w);
        if (factor == 0.0)
        {
            return Transformation3D.IDENTITY;
        }
        // θ = 2·acos(w). For example, (0, 0, 0.7071, 0.7071) gives acos(0.7071) = 45°, so θ is
        // 90°, and the axis below is (0,0,1).
        final Angle angle = Angle.acos(normalized.w).mult(2);
        // Dividing the imaginary part by sin(θ/2) yields the unit rotation axis.
        final double factorReciprocal = 1.0 / factor;
        final IVector3D axis = new ImmutableVector3D(normalized.x * factorReciprocal,
                                                     normalized.y * factorReciprocal,
                                                     normalized.z * factorReciprocal);
        return new Rotation3D(angle, axis);
    }

    /**
     * Converts this quaternion into a rotation.
     *
     * @return this quaternion transformed into a rotaion.
     */
    @NotNull
    public Rotation3D toRotation()
    {
        final Quaternion normalized = this.getNormalized();
        // Same decomposition as toRotationTransformation(), but a w of ±1 yields
        // Rotation3D.NO_ROTATION instead of the identity transformation.
        final double factor = Math.sqrt(1 - normalized.w * normalized.w);
        if (factor == 0.0)
        {
            return Rotation3D.NO_ROTATION;
        }
        final Angle angle = Angle.acos(normalized.w).mult(2);
        final double factorReciprocal = 1.0 / factor;
        final IVector3D axis = new ImmutableVector3D(normalized.x * factorReciprocal,
                                                     normalized.y * factorReciprocal,
                                                     normalized.z * factorReciprocal);
        return new Rotation3D(angle, axis);
    }

    /**
     * Return the result of multiplying this quaternion with quaternion {@code q}
     * without modifying both quaternions.
     * <p>
     * Note that a multiplication of quaternions is not commutative.
     * </p>
     *
     * @param q multiplier
     * @return new quaternion product
     * @see #multBy(Quaternion)
     */
    @NotNull
    public Quaternion mult(@NotNull final Quaternion q)
    {
        // Hamilton product this·q. Swapping the factors generally changes the imaginary part.
        return new Quaternion(w * q.x + x * q.w + y * q.z - z * q.y,
                              w * q.y + y * q.w + z * q.x - x * q.z,
                              w * q.z + z * q.w + x * q.y - y * q.x,
                              w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * Multiply this quaternion with quaternion {@code q} in place by overwriting
     * the values of this quaternion with the result.
     * <p>
     * Note that a multiplication of quaternions is not commutative.
     * </p>
     */
    public void multBy(@NotNull final Quaternion q)
    {
        // Temporaries are needed because every result component reads all four old components.
        // Writing x first would corrupt ty, tz and tw.
        final double tx = w * q.x + x * q.w + y * q.z - z * q.y;
        final double ty = w * q.y + y * q.w + z * q.x - x * q.z;
        final double tz = w * q.z + z * q.w + x * q.y - y * q.x;
        final double tw = w * q.w - x * q.x - y * q.y - z * q.z;
        x = tx;
        y = ty;
        z = tz;
        w = tw;
    }

    /**
     * The <i>scalar product</i> (opposite to the <i>vector-product</i>) is defined as
     * <blockquote>
     * <i>s*t</i> = <code>S<sub>s</sub>&nbsp;*&nbsp;S<sub>t</sub>&nbsp;+&nbsp;X<sub>s</sub>*X<sub>t</sub>&nbsp;+&nbsp;Y<sub>s</sub>*Y<sub>t</sub>&nbsp;+&nbsp;Z<sub>s</sub>*Z<sub>t</sub></code>
     * </blockquote>
     *
     * @param quaternion the quaternion to calculate the scalar product
     * @return the calculated scalar product
     */
    public double dot(@NotNull final Quaternion quaternion)
    {
        return this.w * quaternion.w + this.x * quaternion.x + this.y * quaternion.y + this.z * quaternion.z;
    }

    /**
     * Calculates the dot-product using just the imaginary values.
     * <p>
     * The real value of this quaternion is supposed to be <code>1</code>.
     * </p>
     *
     * @param point value to use for calculation
     * @return the calculated dot product
     * @see #dot(IVector3D)
     */
    public double dot(@NotNull final IPoint3D point)
    {
        // The point is treated as (x, y, z, 1), so w enters the sum once.
        return this.w + this.x * point.getX() + this.y * point.getY() + this.z * point.getZ();
    }

    /**
     * Calculates the dot-product using just the imaginary values.
     * <p>
     * The real value of this quaternion is supposed to be <code>0</code>, so less values are used.
     * </p>
     *
     * @param vector value to use for calculation
     * @return the calculated dot product
     * @see #dot(IPoint3D)
     */
    public double dot(@NotNull final IVector3D vector)
    {
        // The vector is treated as (x, y, z, 0), so w drops out.
        return this.x * vector.getX() + this.y * vector.getY() + this.z * vector.getZ();
    }

    /**
     * Returns the imaginary X operator.
     *
     * @return the imaginary X operator
     */
    public double getX()
    {
        return this.x;
    }

    /**
     * Returns the imaginary Y operator.
     *
     * @return the imaginary Y operator
     */
    public double getY()
    {
        return this.y;
    }

    /**
     * Returns the imaginary Z operator.
     *
     * @return the imaginary Z operator
     */
    public double getZ()
    {
        return this.z;
    }

    /**
     * Returns the real W operator.
     *
     * @return the real W operator
     */
    public double getW()
    {
        return this.w;
    }

    /**
     * Adds quaternion {@code q} to this quaternion in place (by component)
     * and set result as this quaternion:
     * <p>
     * <code>this = this + q</code>
     * </p>
     *
     * @param q addend
     */
    public void add(@NotNull final Quaternion q)
    {
        x += q.x;
        y += q.y;
        z += q.z;
        w += q.w;
    }

    /**
     * Return the result of adding quaternion {@code q} to this quaternion (by component)
     * as a new quaternion without modifying both quaternions:
     */
    @NotNull
    public Quaternion plus(@NotNull final Quaternion q)
    {
        final Quaternion r = new Quaternion(this);
        r.add(q);
        return r;
    }

    /**
     * Subtracts quaternion {@code q} from this quaternion in place (by component)
     * and set result as this quaternion:
     * <p>
     * <code>this = this - q</code>
     * </p>
     *
     * @param q subtractor
     */
    public void sub(@NotNull final Quaternion q)
    {
        x -= q.x;
        y -= q.y;
        z -= q.z;
        w -= q.w;
    }

    /**
     * Return the result of subtracting quaternion {@code q} from this quaternion (by component)
     * as a new quaternion without modifying both quaternions.
     */
    @NotNull
    public Quaternion minus(@NotNull final Quaternion q)
    {
        final Quaternion r = new Quaternion(this);
        r.sub(q);
        return r;
    }

    /**
     * The operation resembles a 4D-translation.<br>
     * Especially in combination with continuous normalization and rotation, the results are very interesting.<br>
     * The translated Quaternion can then represent a spinning movement which can be used to calculate acceleration forces.
     *
     * @param d the Vector to translate with, the real operator is not relevant within the calculation
     */
    public void translate(@NotNull final Vector3D d)
    {
        translate(d.x, d.y, d.z);
    }

    /**
     * The operation resembles a 4D-translation.<br>
     * Especially in combination with continuous normalization and rotation, the results are very interesting.<br>
     * The translated Quaternion can then represent a spinning movement which can be used to calculate acceleration forces.
     * The dx, dy and dz values represent a Vector, the real operator is not relevant within the calculation.
     *
     * @param dx x vector value of the imaginary operator
     * @param dy y vector value of the imaginary operator
     * @param dz z vector value of the imaginary operator
     */
    public void translate(final double dx, final double dy, final double dz)
    {
        // The offset is weighted by w. A point (w = 1) moves by d, while a vector (w = 0) is left
        // unchanged.
        x += w * dx;
        y += w * dy;
        z += w * dz;
    }

    /**
     * Return a translated quaternion without modifying this quaternion.
     *
     * @param d a Vector to translate with, the real operator is not relevant within the calculation
     * @return the translated quaternion
     */
    @NotNull
    public Quaternion getTranslated(@NotNull final Vector3D d)
    {
        return getTranslated(d.x, d.y, d.z);
    }

    /**
     * Return a translated quaternion without modifying this quaternion.
     * The dx, dy and dz values represent a Vector, the real operator is not relevant within the calculation.
     *
     * @param dx x vector value of the imaginary operator
     * @param dy y vector value of the imaginary operator
     * @param dz z vector value of the imaginary operator
     * @return the translated quaternion
     */
    @NotNull
    public Quaternion getTranslated(final double dx, final double dy, final double dz)
    {
        final Quaternion q = new Quaternion(this);
        q.translate(dx, dy, dz);
        return q;
    }

    /**
     * The rotation direction is always clockwise, angle also may be negative.<br>
     * This operation ignores the real operator entirely.
     *
     * @param axis  Vector which defines the axis of rotation
     * @param angle the rotation angle in radian measure
     */
    public void rotate(@NotNull final Vector3D axis, final double angle)
    {
        rotate(axis.x, axis.y, axis.z, angle);
    }

    /**
     * The rotation direction is always clockwise, radian measure may be negative.<br>
     * This operation ignores the real operator entirely.<br>
     * The ax, ay and az values represent a Vector, they will be normalized if the Vector is not a unit vector.
     *
     * @param ax    x vector value
     * @param ay    y vector value
     * @param az    z vector value
     * @param angle the rotation angle in radian measure
     */
    public void rotate(double ax, double ay, double az, final double angle)
    {
        // The axis is normalized unless its squared length is exactly 1. A zero axis has no
        // direction and is rejected.
        final double L = ax * ax + ay * ay + az * az;
        if (L != 1.)
        {
            if (L == 0.)
            {
                throw new IllegalArgumentException("Zero vector rotation axis is not allowed!");
            }

            final double normalize = 1. / Math.sqrt(L);
            ax *= normalize;
            ay *= normalize;
            az *= normalize;
        }

        // The rows below are the axis-angle rotation matrix applied to the imaginary part only. w
        // is never read or written.
        final double fSin = Math.sin(angle);
        final double fCos = Math.cos(angle);
        final double fOneMinusCos = 1.0 - fCos;
        // newX, newY and newZ are all computed before any field is written, because each one reads
        // the old x, y and z.
        final double newX = x * (ax * ax + fCos * (1.0 - ax * ax)) + y * (ax * ay * fOneMinusCos - az * fSin) + z * (ax * az * fOneMinusCos + ay * fSin);
        final double newY = x * (ax * ay * fOneMinusCos + az * fSin) + y * (ay * ay + fCos * (1.0 - ay * ay)) + z * (ay * az * fOneMinusCos + -ax * fSin);
        final double newZ = x * (ax * az * fOneMinusCos + -ay * fSin) + y * (ay * az * fOneMinusCos + ax * fSin) + z * (az * az + fCos * (1.0 - az * az));
        x = newX;
        y = newY;
        z = newZ;
    }

    /**
     * Return a rotated quaternion without modifying this quaternion.
     * The rotation direction is always clockwise, angle also may be negative.<br>
     * This operation ignores the real operator entirely.<br>
     *
     * @param axis  Vector which defines the axis of rotation
     * @param angle the rotation angle in radian measure
     * @return the rotated quaternion
     */
    @NotNull
    public Quaternion getRotated(@NotNull final Vector3D axis, final double angle)
    {
        return getRotated(axis.x, axis.y, axis.z, angle);
    }

    /**
     * Return a rotated quaternion without modifying this quaternion.
     * The rotation direction is always clockwise, radian measure may be negative.<br>
     * This operation ignores the real operator entirely.<br>
     * The ax, ay and az values represent a Vector, they will be normalized if the Vector is not a unit vector.
     *
     * @param ax    x vector value
     * @param ay    y vector value
     * @param az    z vector value
     * @param angle the rotation angle in radian measure
     * @return the rotated quaternion
     */
    @NotNull
    public Quaternion getRotated(final double ax, final double ay, final double az, final double angle)
    {
        final Quaternion q = new Quaternion(this);
        q.rotate(ax, ay, az, angle);
        return q;
    }

    /**
     * Scales this quaternion in place. As a result of this array this array describes a scaled object
     *
     * @param dx scale by factor dx along the x axis
     * @param dy scale by factor dy along the y axis
     * @param dz scale by factor dz along the z axis
     */
    public void scale(final double dx, final double dy, final double dz)
    {
        // Only the imaginary part is scaled, so w and therefore the point/vector character stay as
        // they are.
        x *= dx;
        y *= dy;
        z *= dz;
    }

    /**
     * Scales this quaternion in place. As a result of this array this array describes a scaled object
     *
     * @param d scale by factor d along each axis
     */
    public void scale(final double d)
    {
        scale(d, d, d);
    }

    /**
     * Return a scaled quaternion without modifying this quaternion.
     *
     * @param dx scale by factor dx along the x axis
     * @param dy scale by factor dy along the y axis
     * @param dz scale by factor dz along the z axis
     * @return the scaled quaternion
     */
    @NotNull
    public Quaternion getScaled(final double dx, final double dy, final double dz)
    {
        final Quaternion q = new Quaternion(this);
        q.scale(dx, dy, dz);
        return q;
    }

    /**
     * Return a scaled quaternion without modifying this quaternion.
     *
     * @param d scale by factor d along each axis
     * @return the scaled quaternion
     */
    @NotNull
    public Quaternion getScaled(final double d)
    {
        return getScaled(d, d, d);
    }

    /**
     * Returns a projection of this 4D Quaternion as perceived in 3D.<br>
     * Thus this operation represents a collapse from 4 dimensions to 3 dimensions.
     *
     * @return the projected point, or a vector if w is 0.
     */
    @NotNull
    public Coordinates3D getProjection()
    {
        // Homogeneous division. w = 0 marks a direction, returned as a vector. For example,
        // (2,4,6,2) projects to the point (1,2,3).
        if (w == 0.0)
        {
            return new Vector3D(x, y, z);
        }
        else
        {
            final double oneOverW = 1.0 / w;
            return new Point3D(x * oneOverW, y * oneOverW, z * oneOverW);
        }
    }

    /**
     * Returns a string representation of this quaternion.
     *
     * @return a string representation of this quaternion
     */
    @NotNull
    @Override
    public String toString()
    {
        return "[#" + x + "," + y + "," + z + "," + w + "#]";
    }

    /**
     * Returns a copy of this quaternion.
     *
     * @return a copy of this quaternion
     */
    @Override
    public Object clone()
    {
        try
        {
            // The class implements Cloneable and holds only primitive fields, so the shallow copy
            // from Object.clone() is a full copy.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // this should not happen
            throw new InternalError();
        }
    }

    /**
     * Checks whether this object is "equal to" the given obj.<br>
     * The underlying values are checked "by value": floating point values
     * are compared using {@link Primitives#areEqual(double, double)}.
     *
     * @param obj the reference object with which to compare
     * @return {@code true}, if the given object is "equal to", otherwise {@code false}
     * @see Primitives#areEqual(double, double)
     */
    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Because the class is final, comparing getClass() has the same effect as instanceof.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        final Quaternion that = (Quaternion) obj;
        return Primitives.areEqual(that.w, this.w) && Primitives.areEqual(that.x, this.x) && Primitives.areEqual(that.y, this.y) && Primitives.areEqual(that.z, this.z);
    }

    /**
     * Returns a hash code value for this quaternion.
     *
     * @return a hash code value for this quaternion
     * @see Objects#hash(Object...)
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(Primitives.boxed(w),
                            Primitives.boxed(x),
                            Primitives.boxed(y),
                            Primitives.boxed(z));
    }

    /**
     * Returns the value of a single coordinate.
     *
     * @param coord the coordinate.
     * @return the corresponding value.
     */
    @Override
    public double get(@NotNull final Coordinate coord)
    {
        switch (coord)
        {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return z;
            case W:
                return w;
            // Reached for any Coordinate constant other than X, Y, Z and W.
            default:
                throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }

    /**
     * Creates a new quaternion from the given euler's angles.
     *
     * @param alpha angle around the x axis in radians.
     * @param beta  angle around the y axis in radians.
     * @param gamma angle around the z axis in radians.
     * @return {@link Quaternion} from the euler's angles.
     */
    @NotNull
    public static Quaternion fromEulerAngles(final double alpha, final double beta, final double gamma)
    {
        // Each rotation is represented by half its angle. For example, alpha = π with beta and
        // gamma 0 gives (1,0,0,0), a half turn about x.
        final double cosAlpha = Math.cos(0.5 * alpha);
        final double sinAlpha = Math.sin(0.5 * alpha);
        final double cosBeta = Math.cos(0.5 * beta);
        final double sinBeta = Math.sin(0.5 * beta);
        final double cosGamma = Math.cos(0.5 * gamma);
        final double sinGamma = Math.sin(0.5 * gamma);
        return new Quaternion(
                cosGamma * cosBeta * sinAlpha - sinGamma * sinBeta * cosAlpha,
                cosGamma * sinBeta * cosAlpha + sinGamma * cosBeta * sinAlpha,
                sinGamma * cosBeta * cosAlpha - cosGamma * sinBeta * sinAlpha,
                cosGamma * cosBeta * cosAlpha + sinGamma * sinBeta * sinAlpha);
    }

    /**
     * Creates a new quaternion from the given euler's angles.
     *
     * @param alpha angle around the x axis.
     * @param beta  angle around the y axis.
     * @param gamma angle around the z axis.
     * @return {@link Quaternion} from the euler's angles.
     */
    @NotNull
    public static Quaternion fromEulerAngles(@NotNull final Angle alpha, @NotNull final Angle beta, @NotNull final Angle gamma)
    {
        return fromEulerAngles(alpha.radians(), beta.radians(), gamma.radians());
    }

    /**
     * Builds a quaternion from the axis and angle for rotation.
     * <p>rotation is always counterclockwise looking in the direction of the axis.</p>
     * <p>The axis is not required to be normalized.</p>
     *
     * @param x       X part of the rotation axis.
     * @param y       Y part of the rotation axis.
     * @param z       Z part of the rotation axis.
     * @param radians angle to rotate counterclockwise.
     */
    public static @NotNull Quaternion fromAxisAndAngle(final double x, final double y, final double z, final double radians)
    {
        return fromAxisAndAngle(x, y, z, Angle.radians(radians));
    }

    /**
     * Builds a quaternion from the axis and angle for rotation.
     * <p>Rotation is always counterclockwise looking in the direction of the axis.</p>
     * <p>The axis is not required to be normalized.</p>
     *
     * @param x     X part of the rotation axis.
     * @param y     Y part of the rotation axis.
     * @param z     Z part of the rotation axis.
     * @param angle angle to rotate counterclockwise.
     */
    public static @NotNull Quaternion fromAxisAndAngle(final double x, final double y, final double z, @NotNull final Angle angle)
    {
        // q = (sin(θ/2)·axis, cos(θ/2)). For example, axis (0,0,5) with 180° gives (0,0,1,0).
        final Angle half = angle.mult(0.5);
        final Vector3D v = new Vector3D(x, y, z);
        // The axis is normalized here, so callers may pass any non-unit length.
        v.normalize();
        final double sin = half.sin();
        return new Quaternion(sin * v.x, sin * v.y, sin * v.z, half.cos());
    }

    /**
     * Builds a quaternion from the axis and angle for rotation.
     * <p>Rotation is always counterclockwise looking in the direction of the axis.</p>
     * <p>The axis is not required to be normalized.</p>
     *
     * @param axis  axis of the rotation axis.
     * @param angle angle to rotate counterclockwise.
     */
    public static @NotNull Quaternion fromAxisAndAngle(@NotNull final Coordinates3D axis, @NotNull final Angle angle)
    {
        return fromAxisAndAngle(axis.getX(), axis.getY(), axis.getZ(), angle);
    }

    /**
     * Computes a new Quaternion from the rotation part of the given {@link Transformation3D rotational matrix}.
     *
     * @param rotationalMatrix the rotational matrix to be converted to a quaternion
     * @return a Quaternion
     */
    public static @NotNull Quaternion fromTransformation(@NotNull final Transformation3D rotationalMatrix)
    {
        // Mapping the unit X and Y axes as vectors yields the first two matrix columns without any
        // translation.
        IVector3D c0 = rotationalMatrix.mult(IVector3D.X_AXIS).getNormalized();
        if (c0 == IVector3D.ZERO)
        {
            return new Quaternion();
        }
        IVector3D c1 = rotationalMatrix.mult(IVector3D.Y_AXIS).getNormalized();
        if (c1 == IVector3D.ZERO)
        {
            return new Quaternion();
        }
        // Re-orthonormalize: c2 = c0 × c1, then c1 = c2 × c0. This strips scaling and shear while
        // keeping c0's direction. Any degenerate step falls back to the identity quaternion
        // (0,0,0,1).
        final IVector3D c2 = c0.cross(c1).getNormalized();
        if (c2 == IVector3D.ZERO)
        {
            return new Quaternion();
        }
        c1 = c2.cross(c0).getNormalized();    // make sure c0, c1 and c2 are normalized and orthogonal
        if (c1 == IVector3D.ZERO)
        {
            return new Quaternion();
        }

        final double m00 = c0.getX();
        final double m11 = c1.getY();
        final double m22 = c2.getZ();

        // For a unit quaternion these are x², y², z² and w², derived from the diagonal. The
        // identity matrix gives d3 = 1 and the others 0, hence (0,0,0,1).
        final double d0 = 0.25 * (1.0 + m00 - m11 - m22);
        final double d1 = 0.25 * (1.0 - m00 + m11 - m22);
        final double d2 = 0.25 * (1.0 - m00 - m11 + m22);
        final double d3 = 0.25 * (1.0 + m00 + m11 + m22);

        // Rounding can push a d slightly below zero, so it is clamped to 0 instead of taking the
        // square root of a negative number.
        double x = (d0 > 0) ? Math.sqrt(d0) : 0;
        double y = (d1 > 0) ? Math.sqrt(d1) : 0;
        double z = (d2 > 0) ? Math.sqrt(d2) : 0;
        double w = (d3 > 0) ? Math.sqrt(d3) : 0;

        // The largest component keeps its positive root as the reference. The signs of the others
        // come from off-diagonal differences and sums, e.g. m10 − m01 = 4wz.
        if ((w >= x) && (w >= y) && (w >= z))
        {
            x *= Math.signum(c1.getZ() - c2.getY());
            y *= Math.signum(c2.getX() - c0.getZ());
            z *= Math.signum(c0.getY() - c1.getX());
        }
        else if ((x >= w) && (x >= y) && (x >= z))
        {
            y *= Math.signum(c0.getY() + c1.getX());
            z *= Math.signum(c2.getX() + c0.getZ());
            w *= Math.signum(c1.getZ() - c2.getY());
        }
        else if ((y >= w) && (y >= x) && (y >= z))
        {
            x *= Math.signum(c0.getY() + c1.getX());
            z *= Math.signum(c1.getZ() + c2.getY());
            w *= Math.signum(c2.getX() - c0.getZ());
        }
        else if ((z >= w) && (z >= x) && (z >= y))
        {
            x *= Math.signum(c2.getX() + c0.getZ());
            y *= Math.signum(c1.getZ() + c2.getY());
            w *= Math.signum(c0.getY() - c1.getX());
        }
        else
        {
            // For ordinary numbers one of the four branches always matches, so only NaN input gets
            // here.
            throw new InternalError("Algorithm Failure!");
        }

        // The final normalization removes drift from rounding. If n is 0, all components are
        // already 0, and multiplying by 0 keeps them there.
        double n = Math.sqrt(w * w + x * x + y * y + z * z);
        if (n > 0)
        {
            n = 1.0 / n;
        }
        x *= n;
        y *= n;
        z *= n;
        w *= n;

        return new Quaternion(x, y, z, w);
    }
}
