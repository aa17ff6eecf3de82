package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A transform that supports 2 dimensional scaling, rotation, and translation
 */
public interface Transform2D {

    /**
     * Compares transforms by their six matrix entries rather than by the class of the object.
     */
    Equality<Transform2D> equality = new Transform2DEquality();

    /**
     * Holder instance shared by every Transform2D.
     */
    Holder<Transform2D> identityHolder = new Transform2DHolder();

    /**
     * A single shared identity, which the factory methods in Transforms return when their input
     * has no effect.
     */
    Transform2D IDENTITY = new IdentityTransform2D();

    /**
     * Gets the m00 (xx or 00) value of this {@link Transform2D} transform matrix
     * @return the first row, first column value
     */
    double getM00();

    /**
     * Gets the m01 (xy or 01) value of this {@link Transform2D} transform matrix
     * @return the first row, second column value
     */
    double getM01();

    /**
     * Gets the m02 (x offset or 02) value of this {@link Transform2D} transform matrix. This value corresponds to
     * the column and row used for the calculation of translation.
     * @return the first row, third column value
     */
    double getM02();

    /**
     * Gets the m10 (yx or 10) value of this {@link Transform2D} transform matrix
     * @return the second row, first column value
     */
    double getM10();

    /**
     * Gets the m11 (yy or 11) value of this {@link Transform2D} transform matrix
     * @return the second row, second column value
     */
    double getM11();

    /**
     * Gets the m12 (y offset or 12) value of this {@link Transform2D} transform matrix. This value corresponds to
     * the column and row used for the calculation of translation.
     * @return the second row, third column value
     */
    double getM12();

    /**
     * Transforms the original vector. Does not apply translation.
     * @param vector3d the original vector
     * @return the transformed vector
     */
    ShapeData deltaTransform(ShapeData vector3d);

    /**
     * Transforms the original vector. Does not apply translation.
     * @param point2D the original vector
     * @return the transformed vector
     */
    Position2 deltaTransform(Position2 point2D);

    /**
     * Transforms the given point by this transform
     * @param point2D the point to transform
     */
    Point22 transform(Point22 point2D);

    /**
     * Changes the given point itself instead of returning a new one.
     */
    void transformInPlace(AwtPoint2D awtPoint2D);

    /**
     * Transforms the given point by this transform and returns a copy it as a {@link AwtPoint2D}
     * @param point the point to transform
     * @return a copy of the transformed point as a {@link AwtPoint2D}
     */
    AwtPoint2D transform(Point2D point);

    /**
     * Concatenates this transform with the given transform
     * @param other the other transform
     * @return a concatenation of the two transforms
     */
    Transform2D concatenate(Transform2D other);

    /**
     * Get the determinant of this matrix.
     * @return the matrix determinant.
     */
    double determinant();

    /**
     * Return the inverse transform of this transform.
     */
    Transform2D createInverse();

    /**
     * Checks if this transform contains a translation.
     *
     * @return true if this {@link Transform2D} contains a translation, otherwise false.
     */
    boolean hasTranslation();

    /**
     * Checks if this transform is an identity transform.
     * @return true if this transform satisfies the conditions of an identity transform.
     */
    boolean isIdentity();

    /**
     * Builds an AWT AffineTransform from this transform's values.
     */
    AffineTransform toAffineTransform();
}
