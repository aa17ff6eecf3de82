package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of a pure rotation.
 *
 */
public
class Rotation2D extends AbstractBasicTransformation2D
{
    /**
     * The fields are final and the cosine and sine are cached once, so an instance never changes.
     * getCopy() and the null branch of mult() rely on this when they return this.
     */
    private static final long serialVersionUID = 3527532981700621821L;

    /**
     * Bitmask indicating the type {@link TransformFlags#Rotation}.
     */
    @SuppressWarnings("unchecked")
    public static final EnumBitMask<TransformFlags> TYPE = EnumBitMask.toMask(TransformFlags.Rotation);

    /**
     * The angle the base is rotated by.
     * Specifies by how much the basis will be turned in mathematically positive direction (counterclockwise).
     */
    @NotNull
    private final Angle angle;

    /**
     * Buffered cosine for efficiency reasons.
     * Is calculated in constructor.
     *
     * @see Angle#cos()
     */
    private final double cos;

    /**
     * Buffered sine for efficiency reasons.
     * Is calculated in constructor.
     *
     * @see Angle#sin()
     */
    private final double sin;

    /**
     * Construct a rotation object from the rotation angle.
     *
     * @param angle the rotation angle
     */
    public Rotation2D(@NotNull final Angle angle)
    {
        // Computes the cosine and sine once, up front. Every transform below reuses them instead
        // of calling the trigonometric functions again.
        this(angle, angle.cos(), angle.sin());
    }

    /**
     * Construct a rotation object from the rotation angle including a pre-calculated cosine and sine.
     *
     * @param angle the rotation angle
     * @param cos   the cosine
     * @param sin   the sine
     */
    private Rotation2D(@NotNull final Angle angle, final double cos, final double sin)
    {
        // Private so that getInverse() can pass cached values derived from this instance instead
        // of recomputing them.
        this.angle = angle;
        this.cos = cos;
        this.sin = sin;
    }

    /**
     * Gets the associated rotation angle.
     *
     * @return the associated rotation angle
     */
    @NotNull
    public Angle getAngle()
    {
        return angle;
    }

    @Override
    public double getXX()
    {
        return cos;
    }

    @Override
    public double getXY()
    {
        return -sin;
    }

    @Override
    public double getXW()
    {
        return 0.0;
    }

    @Override
    public double getYX()
    {
        return sin;
    }

    @Override
    public double getYY()
    {
        return cos;
    }

    @Override
    public double getYW()
    {
        return 0.0;
    }

    /**
     * Calculates the product of this rotation and a vector.
     * <p>
     * "Vector" transformation is always linear, so just the linear part is applied.
     * </p>
     *
     * @param vector the vector to multiply
     * @return the product of the linear part of this rotation and the given vector
     */
    @NotNull
    @Override
    public IVector2D mult(@NotNull final IVector2D vector)
    {
        final double x = vector.getX();
        final double y = vector.getY();
        // Standard counterclockwise rotation matrix [cos −sin; sin cos]. For example, at 90° the
        // vector (1,0) becomes (0,1).
        return new ImmutableVector2D(cos * x - sin * y,
                                     sin * x + cos * y);
    }

    /**
     * Calculates the product of this rotation and a point.
     *
     * @param point the point to multiply
     * @return the product of this rotation and the given point
     */
    @NotNull
    @Override
    public IPoint2D mult(@NotNull final IPoint2D point)
    {
        final double x = point.getX();
        final double y = point.getY();
        return new ImmutablePoint2D(cos * x - sin * y,
                                    sin * x + cos * y);
    }

    /**
     * Transform a vector in place by this rotation.
     * Other than {@link #mult(IVector2D)}, this method will transform the given vector in place,
     * altering the parameter.
     *
     * @param vector the vector to transform
     */
    @Override
    public void transform(@NotNull final Vector2D vector)
    {
        // Both coordinates are read before either is written, because the new y needs the old x.
        final double x = vector.getX();
        final double y = vector.getY();
        vector.x = cos * x - sin * y;
        vector.y = sin * x + cos * y;
    }

    /**
     * Transform a point in place by this rotation.
     * Other than {@link #mult(IPoint2D)}, this method will transform the given point in place,
     * altering the parameter.
     *
     * @param point the point to transform
     */
    @Override
    public void transform(@NotNull final Point2D point)
    {
        final double x = point.getX();
        final double y = point.getY();
        point.x = cos * x - sin * y;
        point.y = sin * x + cos * y;
    }

    /**
     * Transform a point in place by this rotation.
     * Other than {@link #mult(IPoint2D)}, this method will transform the given point in place,
     * altering the parameter.
     *
     * @param point the point to transform
     */
    @Override
    public void transform(@NotNull final IMutablePoint2D point)
    {
        final double x = point.getX();
        final double y = point.getY();
        point.setFrom(cos * x - sin * y,
                      sin * x + cos * y);
    }

    /**
     * Transform a {@link java.awt.geom.Point2D} in place by this rotation.
     * Other than {@link #mult(IPoint2D)}, this method will transform the given point in place,
     * altering the parameter.
     *
     * @param point the point to transform
     */
    @Override
    public void transform(@NotNull final java.awt.geom.Point2D point)
    {
        final double x = point.getX();
        final double y = point.getY();
        point.setLocation(cos * x - sin * y,
                          sin * x + cos * y);
    }

    /**
     * Transform homogeneous coordinates in place by this rotation.
     * Other than {@link #mult(IHomCoords2D)}, this method will transform the given coordinates in place,
     * altering the parameter.
     *
     * @param point the point to transform
     */
    @Override
    public void transform(@NotNull final HomCoords2D point)
    {
        final double x = point.getX();
        final double y = point.getY();
        point.x = cos * x - sin * y;
        point.y = sin * x + cos * y;
    }

    @NotNull
    @Override
    public Transformation2D getCopy()
    {
        // The instance cannot change, so it serves as its own copy.
        return this;
    }

    /**
     * Calculates the product of this rotation and homogeneous coordinates.
     *
     * @param coords the point to multiply
     * @return the product of this rotation and the given homogeneous coordinates
     */
    @NotNull
    @Override
    public IHomCoords2D mult(@NotNull final IHomCoords2D coords)
    {
        final double x = coords.getX();
        final double y = coords.getY();
        // w is passed through unchanged because a rotation has no translation that would couple
        // with it.
        return new ImmutableHomCoords2D(cos * x - sin * y,
                                        sin * x + cos * y,
                                        coords.getW());
    }

    /**
     * Computes the product of this transformation and a given matrix.
     *
     * @param trafo the second factor to multiply this transformation by, {@code null} is treated as identity
     * @return the product of this transformations and the given matrix
     */
    @NotNull
    @Override
    public Matrix3X2 mult(@Nullable final Matrix3X2 trafo)
    {
        // A null factor counts as identity, so the result is this rotation as a 3x2 matrix.
        if (trafo == null)
        {
            return new Matrix3X2(this);
        }

        final double xx = trafo.getXX();
        final double xy = trafo.getXY();
        final double xw = trafo.getXW();
        final double yx = trafo.getYX();
        final double yy = trafo.getYY();
        final double yw = trafo.getYW();

        // R·M where R has no translation. Each column of M, including the translation column, is
        // rotated.
        return new Matrix3X2(
                cos * xx - sin * yx,
                cos * xy - sin * yy,
                cos * xw - sin * yw,

                sin * xx + cos * yx,
                sin * xy + cos * yy,
                sin * xw + cos * yw
        );
    }

    /**
     * Calculates the product of this rotation and another {@link Transformation2D}.
     *
     * @param trafo The {@link Transformation2D} by which to multiply this matrix
     * @return the product matrix
     */
    @NotNull
    @Override
    public Transformation2D mult(@Nullable final Transformation2D trafo)
    {
        // A null factor counts as identity, and the immutable instance is returned as is.
        if (trafo == null)
        {
            return this;
        }

        return mult(
                trafo.getXX(),
                trafo.getXY(),
                trafo.getXW(),
                trafo.getYX(),
                trafo.getYY(),
                trafo.getYW()
        );
    }

    /**
     * Computes the product of this rotation {@code R} and a given 2x2 matrix {@code M},
     * yielding {@code RM} which is returned as a transformation.
     *
     * @param xx x operator of the x row
     * @param xy y operator of the x row
     * @param yx x operator of the y row
     * @param yy y operator of the y row
     * @return the product of this rotation and the given matrix
     */
    @NotNull
    @Override
    public Transformation2D mult(final double xx, final double xy, final double yx, final double yy)
    {
        return new Matrix2X2(
                cos * xx - sin * yx,
                cos * xy - sin * yy,

                sin * xx + cos * yx,
                sin * xy + cos * yy
        );
    }

    /**
     * Computes the product of this rotation {@code R} and a given 3x2 matrix {@code M},
     * yielding {@code RM} which is returned as a transformation.
     *
     * @param xx x operator of the x row
     * @param xy y operator of the x row
     * @param xw w operator of the x row
     * @param yx x operator of the y row
     * @param yy y operator of the y row
     * @param yw w operator of the w row
     * @return the product of this rotation and the given matrix
     */
    @NotNull
    @Override
    public Transformation2D mult(final double xx, final double xy, final double xw, final double yx, final double yy, final double yw)
    {
        // With a zero translation column the product needs no translation part, so the cheaper 2x2
        // form is returned.
        if (xw == 0.0 && yw == 0.0)
        {
            return mult(xx, xy, yx, yy);
        }
        else
        {
            // R·M for a 3x2 M: the translation column is rotated just like the linear columns.
            return new Matrix3X2(
                    cos * xx - sin * yx,
                    cos * xy - sin * yy,
                    cos * xw - sin * yw,

                    sin * xx + cos * yx,
                    sin * xy + cos * yy,
                    sin * xw + cos * yw);
        }
    }

    /**
     * Calculates the product of another {@link Transformation2D} and this rotation (<code>M * R</code>).
     *
     * @param trafo The {@link Transformation2D} by which to multiply this matrix
     * @return the product matrix
     */
    @NotNull
    @Override
    public Transformation2D multLeft(@NotNull final Transformation2D trafo)
    {
        return multLeft(
                trafo.getXX(),
                trafo.getXY(),
                trafo.getXW(),
                trafo.getYX(),
                trafo.getYY(),
                trafo.getYW()
        );
    }

    /**
     * Calculates the product of a given 2x2 matrix {@code M} and this rotation {@code R} (<code>M * R</code>)
     * where {@code M} is one of the parameters.
     *
     * @param xx x operator of the x row
     * @param xy y operator of the x row
     * @param yx x operator of the y row
     * @param yy y operator of the y row
     * @return the product of the given matrix and this rotation
     */
    @NotNull
    @Override
    public Transformation2D multLeft(final double xx, final double xy, final double yx, final double yy)
    {
        // M·R with R = [cos −sin; sin cos]. Each row of M is combined with R's columns, e.g. entry
        // (0,0) = xx·cos + xy·sin.
        return Transformation2D.create2x2(
                xx * cos + xy * sin, xx * -sin + xy * cos,
                yx * cos + yy * sin, yx * -sin + yy * cos
        );
    }

    /**
     * Calculates the product of a given 3x2 matrix {@code M} and this rotation {@code R} (<code>M * R</code>)
     * where {@code M} is one of the parameters.
     *
     * @param xx x operator of the x row
     * @param xy y operator of the x row
     * @param xw w operator of the x row
     * @param yx x operator of the y row
     * @param yy y operator of the y row
     * @param yw w operator of the w row
     * @return the product of the given matrix and this rotation
     */
    @NotNull
    @Override
    public Transformation2D multLeft(final double xx, final double xy, final double xw, final double yx, final double yy, final double yw)
    {
        // R has no translation column, so M's translation entries xw and yw pass through
        // unchanged.
        return Transformation2D.create3x2(
                xx * cos + xy * sin, xx * -sin + xy * cos, xw,
                yx * cos + yy * sin, yx * -sin + yy * cos, yw
        );
    }

    /**
     * Specialized mult with a translation on the right side.
     * In this special implementation the method basically applies the rotation to the given translation.
     *
     * @param translation The translation by which to multiply this rotation
     * @return the product of this rotation and the given translation
     */
    @Nullable
    @Override
    public Transformation2D specialMultRight(@NotNull final Translation2D translation)
    {
        // R·T: the linear part stays R, and T's offset is rotated. For example, at 90° a shift of
        // (1,0) becomes (0,1).
        return Transformation2D.create3x2(
                cos, -sin, cos * translation.getDeltaX() - sin * translation.getDeltaY(),
                sin, cos, sin * translation.getDeltaX() + cos * translation.getDeltaY()
        );
    }

    /**
     * Specialized multiplication of this rotation with a translation on the left side.
     * The resulting transformation becomes a simple 3x2 matrix containing a rotation part and the original translation value.
     *
     * @param translation The translation by which to multiply this rotation
     * @return the product of the given translation and this rotation
     * @see #specialMultRight(Translation2D)
     */
    @Override
    @Nullable
    public Transformation2D specialMultLeft(@NotNull final Translation2D translation)
    {
        // T·R: the rotation is applied first and the offset afterwards, so the offset stays as
        // given.
        return Transformation2D.create3x2(
                cos, -sin, translation.getDeltaX(),
                sin, cos, translation.getDeltaY()
        );
    }

    /**
     * Specialized mult with a scaling on the right side.
     * In this special implementation the method basically applies the rotation to the given scaling.
     *
     * @param scaling The scaling by which to multiply this rotation
     * @return the product of this rotation and the given scaling
     */
    @Override
    @Nullable
    public Transformation2D specialMultRight(@NotNull final Scaling2D scaling)
    {
        final double xs = scaling.getScaleX();
        final double ys = scaling.getScaleY();

        // R·S scales the columns of R: the x column by xs and the y column by ys.
        return Transformation2D.create2x2(
                cos * xs, -sin * ys,
                sin * xs, cos * ys
        );
    }

    /**
     * Specialized multiplication of this rotation with a scaling on the left side.
     * The resulting transformation becomes a matrix where
     * the rotation part is scaled correspondingly.
     *
     * @param scaling The scaling by which to multiply this rotation
     * @return the product of the given scaling and this rotation
     * @see #specialMultRight(Scaling2D)
     */
    @Override
    @Nullable
    public Transformation2D specialMultLeft(@NotNull final Scaling2D scaling)
    {
        final double xs = scaling.getScaleX();
        final double ys = scaling.getScaleY();

        // S·R scales the rows of R: the x row by xs and the y row by ys.
        return Transformation2D.create2x2(
                xs * cos, xs * -sin,
                ys * sin, ys * cos
        );
    }

    /**
     * Specialized mult with a scaling and a translation on the right side.
     * In this special implementation the method basically applies the rotation to the given scaling and translation.
     *
     * @param scale The scaling together with a translation by which to multiply this rotation
     * @return the product of this rotation and the given scaling
     */
    @Override
    @Nullable
    public Transformation2D specialMultRight(@NotNull final ScaleAndTranslate2D scale)
    {
        final double xs = scale.getScaleX();
        final double ys = scale.getScaleY();
        final double xt = scale.getTranslateX();
        final double yt = scale.getTranslateY();

        // R·(S with translation): the scaled columns as for a pure scaling, plus the offset (xt,
        // yt) rotated by R.
        return Transformation2D.create3x2(
                cos * xs, -sin * ys, cos * xt + -sin * yt,
                sin * xs, cos * ys, sin * xt + cos * yt
        );
    }

    /**
     * Specialized multiplication of this rotation with a scaling and translation on the left side.
     * The resulting transformation becomes a matrix containing the original
     * translation, and the rotation part is scaled correspondingly.
     *
     * @param scale The scaling together with a translation by which to multiply this rotation
     * @return the product of the given scaling and this rotation
     * @see #specialMultRight(ScaleAndTranslate2D)
     */
    @Override
    @Nullable
    public Transformation2D specialMultLeft(@NotNull final ScaleAndTranslate2D scale)
    {
        final double xs = scale.getScaleX();
        final double ys = scale.getScaleY();
        final double xt = scale.getTranslateX();
        final double yt = scale.getTranslateY();

        // (S with translation)·R: rows scaled by xs and ys, with the offset kept as given because
        // it is applied last.
        return Transformation2D.create3x2(
                xs * cos, xs * -sin, xt,
                ys * sin, ys * cos, yt
        );
    }

    /**
     * Specialized mult with a simple 2x2 matrix on the right side.
     *
     * @param matrix The simple matrix by which to multiply this transformation
     * @return the product of this transformation and the given matrix
     */
    @Override
    @Nullable
    public Transformation2D specialMultRight(@NotNull final Matrix2X2 matrix)
    {
        // A 2x2 matrix has no translation, so this delegates to the 2x2 product R·M.
        return mult(matrix.getXX(),
                    matrix.getXY(),
                    matrix.getYX(),
                    matrix.getYY());
    }

    /**
     * Specialized multiplication of this transformation with a simple 2x2 matrix on the left side.
     *
     * @param matrix The simple matrix by which to multiply this transformation
     * @return the product of the given matrix and this transformation
     * @see #specialMultRight(Matrix2X2)
     */
    @Override
    @Nullable
    public Transformation2D specialMultLeft(@NotNull final Matrix2X2 matrix)
    {
        // Delegates to the 2x2 product M·R, so no translation column is produced.
        return multLeft(matrix.getXX(),
                        matrix.getXY(),
                        matrix.getYX(),
                        matrix.getYY());
    }

    /**
     * Returns the determinant of this transformation, which is always <code>1</code> for a rotation.
     *
     * @return <code>1</code>
     */
    @Override
    public double getDeterminant()
    {
        // A rotation preserves area and orientation, and cos² + sin² = 1.
        return 1;
    }

    /**
     * Retrieves the inverse transformation, which is the rotation by the inverted angle.
     *
     * @return the inverted transformation
     */
    @Nullable
    @Override
    public Transformation2D getInverse()
    {
        // cos(−a) = cos(a) and sin(−a) = −sin(a), so the inverse reuses the cached values exactly.
        // The result is exact only because a rotation matrix is orthogonal.
        return new Rotation2D(angle.invert(), cos, -sin);
    }

    /**
     * Checks if the transformation has non-neutral <code>translation</code> parts (x and y).
     * A rotation never has.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean hasTranslation()
    {
        return false;
    }

    /**
     * Checks whether this transformation represents the identity transform.
     *
     * @return <code>true</code> if this transformation is the identity transform,
     * <code>false</code> otherwise
     * @see java.awt.geom.AffineTransform#isIdentity()
     * @see Matrix3X2#isIdentity()
     */
    @Override
    public boolean isIdentity()
    {
        // Exact comparison with no tolerance. A full turn only counts as identity if its cached
        // sine is exactly 0.
        return cos == 1 && sin == 0;
    }

    /**
     * Retrieves the {@link AffineTransform} representing this transformation.<br>
     *
     * @return the {@link AffineTransform} representing this transformation.
     */
    @Override
    @NotNull
    public AffineTransform toAffineTransform()
    {
        return AffineTransform.getRotateInstance(angle.radians());
    }

    /**
     * The cached cosine and sine come from a single angle, so there is nothing extra to check.
     */
    @Override
    public boolean isSane()
    {
        // Sanity does not really need a normalization check here since
        // sin/cos are theoretically normalized.
        return true;
    }

    /**
     * Retrieves a 3D version of this 2D transformation.
     *
     * @return a 3D version of this transformation.
     */
    @NotNull
    @Override
    public Transformation3D as3D()
    {
        // A 2D rotation in the xy plane is the 3D rotation about the z axis by the same angle.
        return new Rotation3D(angle, IVector3D.Z_AXIS);
    }

    /**
     * Decomposes this rotation with an empty list for identity, or with a single-entry list (which is
     * just this transformation itself).
     *
     * @return an empty list or a single-entry list (which is just this transformation itself)
     */
    @Nullable
    @Override
    public List<OrderedPair<TransformFlags, Transformation2D>> decompose()
    {
        // An identity decomposes into no steps at all. Otherwise the result is a single Rotation
        // step containing this instance.
        if (isIdentity())
        {
            return Collections.emptyList();
        }

        return Collections.singletonList(OrderedPair.create(TransformFlags.Rotation, this));
    }

    @Nullable
    @Override
    public EnumBitMask<TransformFlags> getType()
    {
        // An identity reports no flags at all, rather than Rotation.
        return isIdentity() ? TransformFlags.NONE : TYPE;
    }

    /**
     * Returns a simplified version of this transformation, if possible.
     * Sub implementations are allowed to return <code>this</code> as well.
     *
     * @return returns a simplified version of this transformation
     */
    @NotNull
    @Override
    public Transformation2D simplify()
    {
        // An identity rotation is replaced by the shared IDENTITY instance.
        return isIdentity() ? IDENTITY : this;
    }
}
