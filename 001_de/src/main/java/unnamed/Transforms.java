/*
 * Collects static factories and helpers for 2D and 3D transforms, plus adapters between point and
 * vector types. The simple factories first test whether the request is an identity and return the
 * shared IDENTITY constant instead of building a new affine transform, so callers may receive a
 * singleton. Other helpers build rotations from axes or vector pairs, wrap transforms and
 * coordinates in read-through adapters, and compute centroids, squared lengths and text.
 */
package unnamed;

import java.util.Collection;
import java.util.Locale;

public class Transforms {

    private static final Coord[] axes2 = new Coord[]{Coord.X, Coord.Y};
    private static final Coord[] axes3 = new Coord[]{Coord.X, Coord.Y, Coord.Z};
    private static final Coord[] axes4 = new Coord[]{Coord.X, Coord.Y, Coord.Z, Coord.W};
    public static final Converter<Point2, ModelEvent> vec2Converter = new Vec2Converter();
    public static final Converter<Vec3, ShapeData> vec3Converter = new Vec3Converter();

    /**
     * Yields a 2d Rotation {@link Transform2D transform}. Returns {@link Transform2D#IDENTITY} if {@code radians}
     * is zero.
     * @param radians an angle in radians
     * @return {@link Transform2D#IDENTITY} if {@code radians} is zero, otherwise {@link Scale2D#createRotation(double) a
     * simple rotation transform}
     */
    public static Transform2D rotation2D(double radians) {
        // The check uses ==, so -0.0 also returns IDENTITY, while NaN fails it and reaches the
        // constructor.
        if (radians == 0) return Transform2D.IDENTITY;
        return new AffineTransform2D(Math.cos(radians), -Math.sin(radians), 0, Math.sin(radians), Math.cos(radians), 0);
    }

    public static Transform2D uniformScale2D(double s) {
        if (s == 1) return Transform2D.IDENTITY;
        return new AffineTransform2D(s, 0, 0, 0, s, 0);
    }

    public static Transform2D translation2D(double x, double y) {
        if (x == 0 && y == 0) return Transform2D.IDENTITY;
        return AffineTransform2D.createTranslation(x, y);
    }

    public static Transform2D translation2D(Coords2D coords) {
        if (equals2D(coords, ShapeData.ZERO)) return Transform2D.IDENTITY;
        return AffineTransform2D.createTranslation(coords);
    }

    public static Transform3D scale3D(double x, double y, double z) {
        if (x == 1 && y == 1 && z == 1) return Transform3D.IDENTITY;
        return AffineTransform3D.createScale(x, y, z);
    }

    public static Transform3D uniformScale3D(double s) {
        if (s == 1) return Transform3D.IDENTITY;
        return AffineTransform3D.createScale(s, s, s);
    }

    public static Transform3D rotation3D(double radians) {
        if (radians == 0) return Transform3D.IDENTITY;
        return AffineTransform3D.createRotationZ(radians);
    }

    public static Transform3D fromQuaternion(Angle q) {
        if (Angle.ZERO_RADIANS.equals(q)) return Transform3D.IDENTITY;
        return AffineTransform3D.createRotation(q);
    }

    public static Transform3D translation3D(double x, double y, double z) {
        if (x == 0 && y == 0 && z == 0) return Transform3D.IDENTITY;
        return AffineTransform3D.translation(x, y, z);
    }

    public static Transform3D translation3DFrom2D(Coords2D p) {
        if (equals2D(p, ShapeData.ZERO)) return Transform3D.IDENTITY;
        return AffineTransform3D.translation(p.getX(), p.getY(), 0);
    }

    public static Transform3D translation3DOf(Coords3D xyz) {
        if (equals3D(xyz, Vec3.ZERO)) return Transform3D.IDENTITY;
        return AffineTransform3D.translation(xyz);
    }

    public static Transform3D inverseTranslation3D(Coords3D xyz) {
        // Negates each component, so (1, 2, 3) becomes translation3D(-1, -2, -3); a zero vector
        // turns into -0.0 values, which still compare equal to 0 and give IDENTITY.
        return translation3D(-xyz.getX(), -xyz.getY(), -xyz.getZ());
    }

    /**
     * Compares components with ==, unlike the Equality classes that use Double.compare: NaN
     * coordinates never match, and 0.0 matches -0.0. Two nulls are equal; one null is not.
     */
    public static boolean equals2D(Coords2D xyz1, Coords2D xyz2) {
        if (xyz1 == null) return xyz2 == null;
        return xyz2 != null && (xyz1.getX() == xyz2.getX() && xyz1.getY() == xyz2.getY());
    }

    public static boolean equals3D(Coords3D xyz1, Coords3D xyz2) {
        if (xyz1 == null) return xyz2 == null;
        return xyz2 != null && (xyz1.getX() == xyz2.getX() && xyz1.getY() == xyz2.getY() && xyz1.getZ() == xyz2.getZ());
    }

    /**
     * Normalizes both inputs and takes c as the normalized cross of to and from; IDENTITY is
     * returned only when c equals Vec3.ZERO exactly. Otherwise a = c x to, and a, c and to each
     * supply the same position in every group of three.
     */
    public static Transform3D rotationBetween(Vec3 from, Vec3 to) {
        from = from.normalize();
        to = to.normalize();
        Vec3 c = to.cross(from).normalize();
        if (equals3D(c, Vec3.ZERO)) {
            return Transform3D.IDENTITY;
        }
        Vec3 a = c.cross(to);
        return new AffineTransform3D(
            a.getX(), c.getX(), to.getX(),
            a.getY(), c.getY(), to.getY(),
            a.getZ(), c.getZ(), to.getZ()
        );
    }

    public static Transform3D toMatrix3D(Transform2D trans) {
        return new Transform3DAdapter(trans);
    }

    public static Transform2D toAffine2D(Transform3D trans) {
        return new Transform2DAdapter(trans);
    }

    public static Transform3D axisRotation(Vec3 v) {
        return axisAngleRotation(v, 0);
    }

    public static Transform3D axisAngleRotation(Vec3 v, double radians) {
        final Vec3 n = v.normalize();
        return buildAxisRotation(n, radians);
    }

    public static Transform3D inverseRotation(Vec3 v) {
        // The copy is made before transposed is called, so the transform returned by axisRotation
        // stays as it was.
        return new AffineTransform3D(axisRotation(v)).transposed();
    }

    public static Transform3D axisAngleSkew(Vec3 v, double radians) {
        final Vec3 n = v.normalize();
        return buildAxisSkew(n, radians);
    }

    // assumes normalized
    private static Transform3D buildAxisRotation(Vec3 n, double radians) {

        final double x = n.getX();
        final double y = n.getY();
        final double z = n.getZ();

        Vec3 a;
        final double TEST_TOL = 1.0d / 64;
        // The helper axis a must be perpendicular to n and not near zero length. For n = (0, 0,
        // 1), (-y, x, 0) would be (0, 0, 0), while (z, 0, -x) gives (1, 0, 0). The 1/64 test
        // chooses the latter when x and y are both small.
        if (Math.abs(x) < TEST_TOL && Math.abs(y) < TEST_TOL) {
            // n lies close to the z-axis, so use the y-axis
            a = new Point32(z, 0,  -x); // a = y x n
        } else {
            // use the z-axis
            a = new Point32(-y, x, 0); // a = z x n
        }
        a = a.normalize();
        // b = n x a completes the set, so a, b and n are mutually perpendicular unit vectors when
        // n has unit length.
        Vec3 b = n.cross(a);
        if (radians == 0) {
            return new AffineTransform3D(
                    a.getX(),  b.getX(), x,
                    a.getY(), b.getY() , y,
                    a.getZ(), b.getZ(), z
            );
        }
        // A nonzero angle adds a fourth value to each group: radians times the matching component
        // of n. For n = (0, 0, 1) and radians 2 these are 0, 0 and 2.
        return new AffineTransform3D(
                a.getX(),  b.getX(), x, radians * x,
                a.getY(), b.getY() , y, radians * y,
                a.getZ(), b.getZ(), z, radians * z
        );
    }

    // assumes normalized
    private static Transform3D buildAxisSkew(Vec3 n, double radians) {
        final double x = n.getX();
        final double y = n.getY();
        final double z = n.getZ();

        Vec3 a;
        final double TEST_TOL = 1.0d / 64;
        if (Math.abs(x) < TEST_TOL && Math.abs(y) < TEST_TOL) {
            // n lies close to the z-axis, so use the y-axis
            a = new Point32(z, 0,  -x); // a = y x n
        } else {
            // use the z-axis
            // a = z x n
            a = new Point32(-y, x, 0);
        }
        a = a.normalize();
        Vec3 b = n.cross(a);
        // Unlike buildAxisRotation, here a, b and n each fill one whole group of four, ending in
        // 0, 0 and -radians.
        return new AffineTransform3D(
                a.getX(), a.getY(), a.getZ(), 0,
                b.getX(), b.getY() , b.getZ(), 0,
                x, y, z, -radians
        );
    }

    public static Point2 centroid(final Point2...coords2Ds) {
        return centroid(CollectionUtil.asList(coords2Ds));
    }

    public static Point2 centroid(final Collection<Point2> coords2Ds) {
        if (coords2Ds.isEmpty()) return Point2.ORIGIN;
        // Multiplies by the reciprocal once instead of dividing each component. With four points
        // the divisor is 0.25, so accumulated components (4, 8, 0) give (1, 2, 0). An empty
        // collection has already returned ORIGIN, so size is never zero here.
        double divisor = 1.0 / coords2Ds.size();
        Vector3 v = new Vector3();
        for (Point2 coord2D : coords2Ds) {
            v.translate(coord2D);
        }
        return new Point3(divisor * v.getX(), divisor * v.getY(), divisor * v.getZ());
    }

    /**
     * These as* helpers wrap without copying: the wrapper keeps a reference to its argument and
     * reads its coordinates on each call.
     */
    public static Point2 asVector2(ModelEvent vector2) {
        return new PointWrapper(vector2);
    }

    public static Vec3 asVector3(ShapeData vector2) {
        return new VectorWrapper(vector2);
    }

    public static ShapeData asVector2Of(Vec3 vector3) {
        return new Vector2Wrapper(vector3);
    }

    public static ModelEvent asPoint2D(Point2 vector2) {
        return new Transform2Wrapper(vector2);
    }

    public static Angle quaternionBetween(Vec3 from, Vec3 to) {
        from = from.normalize();
        to = to.normalize();
        // For unit vectors the cross product's length is the sine of the angle between them, so 30
        // and 150 degrees both give 0.5 and reach Angle.fromSine alike.
        Vec3 c = from.cross(to);
        return Angle.fromSine(c.length());
    }

    public static double square(double val) {
        return val * val;
    }

    public static double squaredLength(Coords2D c) {
        return square(c.getX()) + square(c.getY());
    }

    public static String formatPoint(ModelEvent p) {
        // Locale.US fixes the decimal point, and %f prints six decimals: (1.5, -2) gives
        // [1.500000,-2.000000].
        return String.format(Locale.US, "[%f,%f]", p.getX(), p.getY());
    }

}
