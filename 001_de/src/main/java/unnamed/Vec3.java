/*
 * Defines the 3D cartesian vector contract of lengths, scaling, sums, dot and cross products,
 * together with shared constant vectors built as Vector3DMutable instances. The constants are
 * created once with the interface, and every use refers to the same object.
 */
package unnamed;

import de.torrino.generics.Copyable;

/**
 * A 3D cartesian vector.
 *
 */
public interface Vec3 extends Copyable<Vec3>, Coords3D {
    Vec3 ZERO = new Vector3DMutable();

    Vec3 UNIT_X = new Vector3DMutable(1, 0, 0);
    Vec3 UNIT_Y = new Vector3DMutable(0, 1, 0);
    Vec3 UNIT_Z = new Vector3DMutable(0, 0, 1);

    Vec3 NEG_UNIT_X = new Vector3DMutable(-1, 0, 0);
    Vec3 NEG_UNIT_Y = new Vector3DMutable(0, -1, 0);
    Vec3 NEG_UNIT_Z = new Vector3DMutable(0, 0, -1);

    /**
     * All three components are NaN, so any == comparison on its components is false.
     */
    Vec3 NAN = new Vector3DMutable(Double.NaN, Double.NaN, Double.NaN);

    Vec3 ONE = new Vector3DMutable(1, 1, 1);

    /** A converter producing {@link Vec3} values. */
    Converter<Vec3, Vec3> FACTORY = Collections2.factoryOf(Vec3.class);

    double length();
    double lengthSquared();
    Vec3 normalize();
    Vec3 multiply(double factor);
    Vec3 add(Vec3 vector);
    Vec3 subtract(Vec3 v);
    double dot(Vec3 vector);
    Vec3 cross(Vec3 rhs);
    Vec3 divide(double divisor);
}
