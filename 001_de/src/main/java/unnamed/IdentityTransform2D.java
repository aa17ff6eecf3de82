/*
 * Provides the fixed 2D identity. The getters give the unit matrix, and no mapping method alters a
 * coordinate: each returns its input itself, returns a fresh copy of it, or does nothing for the
 * in-place call.
 */
package unnamed;

import java.awt.geom.Point2D;

final class IdentityTransform2D extends AbstractTransform2D {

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
    public ShapeData deltaTransform(ShapeData vector3d) {
        return new Position2(vector3d);
    }

    @Override
    public Position2 deltaTransform(Position2 point2D) {
        return point2D;
    }

    @Override
    public Point22 transform(Point22 point2D) {
        return point2D;
    }

    @Override
    public void transformInPlace(AwtPoint2D awtPoint2D) {
    }

    @Override
    public AwtPoint2D transform(Point2D point) {
        return new AwtPoint2D(point);
    }

    @Override
    public Transform2D concatenate(Transform2D other) {
        return other == null ? this : other;
    }

    @Override
    public double determinant() {
        return 1;
    }

    @Override
    public Transform2D createInverse() {
        return this;
    }

    @Override
    public boolean hasTranslation() {
        return false;
    }

    @Override
    public boolean isIdentity() {
        return true;
    }
}
