/*
 * Provides the fixed 4x4 identity matrix for 3D transforms. The sixteen getters return 1 on the
 * diagonal and 0 elsewhere. The transform overloads either return the argument or build a copy of
 * it in the declared return type, and the in-place variants do nothing. Inverse, transpose and
 * clone all return this same instance, so every caller shares one object.
 */
package unnamed;

final class IdentityTransform3D extends AbstractTransform3D {

    @Override
    public double getM00() {
        return 1;
    }

    @Override
    public double getM01() {
        return 0;
    }

    @Override
    public double getM02() {
        return 0;
    }

    @Override
    public double getM03() {
        return 0;
    }

    @Override
    public double getM10() {
        return 0;
    }

    @Override
    public double getM11() {
        return 1;
    }

    @Override
    public double getM12() {
        return 0;
    }

    @Override
    public double getM13() {
        return 0;
    }

    @Override
    public double getM20() {
        return 0;
    }

    @Override
    public double getM21() {
        return 0;
    }

    @Override
    public double getM22() {
        return 1;
    }

    @Override
    public double getM23() {
        return 0;
    }

    @Override
    public double getM30() {
        return 0;
    }

    @Override
    public double getM31() {
        return 0;
    }

    @Override
    public double getM32() {
        return 0;
    }

    @Override
    public double getM33() {
        return 1;
    }

    /**
     * Only the Point3 overload hands back its argument; this one and every other transform
     * overload construct a new object from the input.
     */
    @Override
    public Vec3 transform(Vec3 vector3d) {
        return new Vector3DMutable(vector3d);
    }

    @Override
    public Point2 transform(Point2 point2D) {
        return new Point3(point2D);
    }

    @Override
    public Vec3 transform(ShapeData vector3d) {
        return new Vector3DMutable(vector3d);
    }

    @Override
    public Point2 transform(ModelEvent point2D) {
        return new Point3(point2D);
    }

    @Override
    public Point3 transform(Point3 vector3d) {
        return vector3d;
    }

    @Override
    public Point3 transform(Point22 vector3d) {
        return new Point3(vector3d);
    }

    @Override
    public Point32 transformDirection(Point32 d) {
        return new Point32(d);
    }

    @Override
    public Vector3 transform(Vector3 point) {
        return new Vector3(point);
    }

    @Override
    public Vector3 transform(AwtPoint2D point) {
        return new Vector3(point);
    }

    @Override
    public Transform3D multiply(Transform3D other) {
        return other == null ? this : other;
    }

    @Override
    public HomogeneousPoint3D transformCopy(HomogeneousPoint3D destFace) {
        return new HomogeneousPoint3D(destFace);
    }

    @Override
    public void transformInPlace(HomogeneousPoint3D buffer) {
    }

    @Override
    public AffineTransform3D multiply(AffineTransform3D otherBuffer) {
        // Returns a new AffineTransform3D copy rather than the argument passed in.
        return new AffineTransform3D(otherBuffer);
    }

    @Override
    public double[] toArray() {
        return new double[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
        };
    }

    @Override
    public void transformDirectionInPlace(Point32 d) {
    }

    @Override
    public void transformInPlace(Vector3 point) {
    }

    @Override
    public double determinant() {
        return 1;
    }

    @Override
    public boolean isAffine() {
        return true;
    }

    @Override
    public Transform3D inverse() {
        return this;
    }

    @Override
    public boolean isIdentity() {
        return true;
    }

    @Override
    public Transform3D transposed() {
        return this;
    }

    @Override
    protected Object clone() {
        return this;
    }
}
