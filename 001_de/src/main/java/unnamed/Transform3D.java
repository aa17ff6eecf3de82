package unnamed;

/**
 * A three dimensional transform, used for scaling, rotating, and translating Coords3D
 */
public interface Transform3D {

    /**
     * Compares transforms by their sixteen entries rather than by the class of the object.
     */
    Equality<Transform3D> equality = new Transform3DEquality();

    Holder<Transform3D> identityHolder = new Transform3DHolder();

    /**
     * A single shared identity that the factory methods in Transforms return by reference.
     */
    Transform3D IDENTITY = new IdentityTransform3D();

    /**
     * Gets the m00 (xx or 00) value of this {@link Transform3D} transform matrix
     * @return the first row, first column value
     */
    double getM00();

    /**
     * Gets the m01 (xy or 01) value of this {@link Transform3D} transform matrix
     * @return the first row, second column value
     */
    double getM01();

    /**
     * Gets the m02 (xz or 02) value of this {@link Transform3D} transform matrix
     * @return the first row, third column value
     */
    double getM02();

    /**
     * Gets the m03 (x offset or 03) value of this {@link Transform3D} transform matrix. This value corresponds to
     * the column and row used for the calculation of translation.
     * @return the first row, fourth column value
     */
    double getM03();

    /**
     * Gets the m10 (yx or 10) value of this {@link Transform3D} transform matrix
     * @return the second row, first column value
     */
    double getM10();

    /**
     * Gets the m11 (yy or 11) value of this {@link Transform3D} transform matrix
     * @return the second row, second column value
     */
    double getM11();

    /**
     * Gets the m12 (yz or 12) value of this {@link Transform3D} transform matrix
     * @return the second row, third column value
     */
    double getM12();

    /**
     * Gets the m13 (y offset or 13) value of this {@link Transform3D} transform matrix. This value corresponds to
     * the column and row used for the calculation of translation.
     * @return the second row, fourth column value
     */
    double getM13();

    /**
     * Gets the m20 (zx or 20) value of this {@link Transform3D} transform matrix
     * @return the third row, first column value
     */
    double getM20();

    /**
     * Gets the m21 (zy or 21) value of this {@link Transform3D} transform matrix
     * @return the third row, second column value
     */
    double getM21();

    /**
     * Gets the m22 (zz or 22) value of this {@link Transform3D} transform matrix
     * @return the third row, third column value
     */
    double getM22();

    /**
     * Gets the m23 (z offset or 23) value of this {@link Transform3D} transform matrix. This value corresponds to
     * the column and row used for the calculation of translation.
     * @return the third row, fourth column value
     */
    double getM23();

    /**
     * Gets the m30 value of this {@link Transform3D} transform matrix
     * @return the fourth row, first column value
     */
    double getM30();

    /**
     * Gets the m31 value of this {@link Transform3D} transform matrix
     * @return the fourth row, second column value
     */
    double getM31();

    /**
     * Gets the m32 value of this {@link Transform3D} transform matrix
     * @return the fourth row, third column value
     */
    double getM32();

    /**
     * Gets the m33 value of this {@link Transform3D} transform matrix
     * @return the fourth row, fourth column value
     */
    double getM33();

    /**
     * Transforms the given Coords3D by this matrix
     * @param vector3d the {@link Coords3D} to transform
     */
    Vec3 transform(Vec3 vector3d);

    /**
     * The many overloads let a caller transform each point or vector type without converting it
     * first.
     */
    Point2 transform(Point2 point2D);

    Vec3 transform(ShapeData vector3d);

    Point2 transform(ModelEvent point2D);

    Point3 transform(Point3 vector3d);

    Point3 transform(Point22 vector3d);

    /**
     * Applies the direction form of the transform to a Point32.
     */
    Point32 transformDirection(Point32 d);

    Vector3 transform(Vector3 point);

    Vector3 transform(AwtPoint2D point);

    /**
     * Combines this transform with another and returns the result.
     */
    Transform3D multiply(Transform3D other);

    /**
     * Returns a new transformed face; the face passed in is not changed.
     */
    HomogeneousPoint3D transformCopy(HomogeneousPoint3D destFace);

    /**
     * Transforms the given face buffer itself instead of making a copy.
     */
    void transformInPlace(HomogeneousPoint3D buffer);

    /**
     * Multiplies the given matrix4d buffer by this transform matrix
     * @param otherBuffer the matrix buffer
     */
    AffineTransform3D multiply(AffineTransform3D otherBuffer);

    /**
     * Matrix entries in row-major order, sixteen values.
     */
    double[] toArray();

    /**
     * Changes the given direction itself.
     */
    void transformDirectionInPlace(Point32 d);

    /**
     * Changes the given point itself.
     */
    void transformInPlace(Vector3 point);

    /**
     * Get the determinant of this matrix.
     * @return the matrix determinant.
     */
    double determinant();

    /**
     * Tells whether this transform is affine.
     */
    boolean isAffine();

    /**
     * Return the inverse transform of this transform.
     */
    Transform3D inverse();

    /**
     * Checks if this transform is an identity transform.
     * @return true if this transform satisfies the conditions of an identity transform.
     */
    boolean isIdentity();

    /**
     * Returns the transpose of this transform.
     *
     * @return the transpose of this transform
     */
    Transform3D transposed();

    /**
     * Returns a copy of this transform.
     *
     * @return a transform with the same sixteen values
     */
    Transform3D copy();

}
