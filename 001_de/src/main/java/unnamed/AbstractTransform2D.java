package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Implements every operation of a 2D affine transform on top of the six getMij accessors, where
 * Mij is row i, column j, and points are column vectors multiplied from the right:
 * x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12.
 */
public abstract class AbstractTransform2D implements Serializable, Transform2D {

    @Override
    public ShapeData deltaTransform(final ShapeData v) {
        // Translation is left out, because vectors are not moved by m02 and m12.
        return new Position2(getM00() * v.getX() + getM01() * v.getY(),
                             getM10() * v.getX() + getM11() * v.getY());
    }

    @Override
    public Position2 deltaTransform(final Position2 v) {
        return new Position2(getM00() * v.x + getM01() * v.y,
                             getM10() * v.x + getM11() * v.y);
    }

    @Override
    public Point22 transform(final Point22 p) {
        return new Point22(getM00() * p.x + getM01() * p.y + getM02(),
                           getM10() * p.x + getM11() * p.y + getM12());
    }

    @Override
    public void transformInPlace(final AwtPoint2D p) {
        // Both results are computed before either coordinate is overwritten.
        final double x = getM00() * p.x + getM01() * p.y + getM02();
        final double y = getM10() * p.x + getM11() * p.y + getM12();
        p.x = x;
        p.y = y;
    }

    @Override
    public AwtPoint2D transform(final Point2D p) {
        return new AwtPoint2D(getM00() * p.getX() + getM01() * p.getY() + getM02(),
                              getM10() * p.getX() + getM11() * p.getY() + getM12());
    }

    /**
     * Returns this x other, so when the result is applied to a point, other acts first. A null
     * other yields this transform.
     */
    @Override
    public Transform2D concatenate(final Transform2D other) {
        if (other == null) {
            // This transform itself is returned, not a copy.
            return this;
        }
        final double o00 = other.getM00();
        final double o01 = other.getM01();
        final double o02 = other.getM02();
        final double o10 = other.getM10();
        final double o11 = other.getM11();
        final double o12 = other.getM12();
        // Example: this translates by (1, 0) and other scales by 2. The point (1, 1) becomes (2,
        // 2) under other, then (3, 2).
        return new AffineTransform2D(
                getM00() * o00 + getM01() * o10,
                getM00() * o01 + getM01() * o11,
                getM00() * o02 + getM01() * o12 + getM02(),
                getM10() * o00 + getM11() * o10,
                getM10() * o01 + getM11() * o11,
                getM10() * o02 + getM11() * o12 + getM12());
    }

    @Override
    public double determinant() {
        return getM00() * getM11() - getM01() * getM10();
    }

    /**
     * Returns the inverse, or {@code null} if the determinant is exactly zero.
     */
    @Override
    public Transform2D createInverse() {
        final double det = determinant();
        // Only exact zero returns null. A tiny determinant such as 1e-300 gives huge entries.
        if (det == 0) {
            return null;
        }
        final double m00 = getM11() / det;
        final double m01 = -getM01() / det;
        final double m10 = -getM10() / det;
        final double m11 = getM00() / det;
        // The new translation is minus the inverse applied to the old one. A translation by (3, 4)
        // inverts to (-3, -4).
        return new AffineTransform2D(
                m00, m01, -(m00 * getM02() + m01 * getM12()),
                m10, m11, -(m10 * getM02() + m11 * getM12()));
    }

    @Override
    public boolean hasTranslation() {
        return getM02() != 0 || getM12() != 0;
    }

    @Override
    public boolean isIdentity() {
        // Exact comparisons with no tolerance, so a rounding residue of 1e-16 counts as not
        // identity.
        return getM00() == 1 && getM01() == 0 && getM02() == 0
                && getM10() == 0 && getM11() == 1 && getM12() == 0;
    }

    @Override
    public AffineTransform toAffineTransform() {
        // AffineTransform takes the entries column by column.
        return new AffineTransform(getM00(), getM10(), getM01(), getM11(), getM02(), getM12());
    }
}
