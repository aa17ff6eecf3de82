/*
 * Represents an immutable 3D scaling: the homogeneous 4x4 matrix with scaleX, scaleY and scaleZ on
 * the diagonal, 1 at WW and zeros elsewhere. The getters expose that matrix entry by entry. The
 * mult, multPoint, multVector and transform methods apply it directly by multiplying each
 * coordinate by its factor, without a general matrix product. Composition uses double dispatch:
 * mult and multLeft first ask the other operand for a specialMult result and fall back to a full
 * product only when that returns null. The specialMult overloads keep results in the cheapest
 * closed form, such as a plain scaling or a scale-and-translate, and the multLeft overloads drop
 * to smaller matrix shapes when the extra rows or columns are trivial.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.math.MathUtil;
import de.torrino.util.EnumBitMask;

import java.util.Collections;
import java.util.List;

/**
 * Scaling transformation
 */
public class Scaling3D extends AbstractBasicTransformation3D
{
    private static final long serialVersionUID = -8693487583508109049L;

    /**
     * One mask object shared by all instances and handed out by getType.
     */
    public final static EnumBitMask<TransformFlags> TYPE = EnumBitMask.toMask(TransformFlags.Scaling);

    /**
     * Diagonal factors; being final, an instance never changes, which is why getCopy and
     * getTransposed can return this.
     */
    private final double scaleX;
    private final double scaleY;
    private final double scaleZ;

    public Scaling3D(double scaleX, double scaleY, double scaleZ)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    /**
     * Uniform scaling, e.g. 2 gives factors (2, 2, 2) and determinant 8.
     */
    public Scaling3D(double scale)
    {
        this(scale, scale, scale);
    }

    @Override
    @NotNull
    public Transformation3D getCopy()
    {
        return this;
    }

    public double getScaleX()
    {
        return this.scaleX;
    }

    public double getScaleY()
    {
        return this.scaleY;
    }

    public double getScaleZ()
    {
        return this.scaleZ;
    }

    @Override
    public double getXX()
    {
        return scaleX;
    }

    @Override
    public double getXY()
    {
        return 0;
    }

    @Override
    public double getXZ()
    {
        return 0;
    }

    @Override
    public double getXW()
    {
        return 0;
    }

    @Override
    public double getYX()
    {
        return 0;
    }

    @Override
    public double getYY()
    {
        return scaleY;
    }

    @Override
    public double getYZ()
    {
        return 0;
    }

    @Override
    public double getYW()
    {
        return 0;
    }

    @Override
    public double getZX()
    {
        return 0;
    }

    @Override
    public double getZY()
    {
        return 0;
    }

    @Override
    public double getZZ()
    {
        return scaleZ;
    }

    @Override
    public double getZW()
    {
        return 0;
    }

    @Override
    public double getWX()
    {
        return 0;
    }

    @Override
    public double getWY()
    {
        return 0;
    }

    @Override
    public double getWZ()
    {
        return 0;
    }

    @Override
    public double getWW()
    {
        // WW stays 1, so homogeneous weights pass through unchanged and the matrix has no
        // translation or projective part.
        return 1;
    }

    @Override
    @NotNull
    public IVector3D mult(@NotNull IVector3D v)
    {
        return new ImmutableVector3D(scaleX * v.getX(), scaleY * v.getY(), scaleZ * v.getZ());
    }

    @Override
    @NotNull
    public IPoint3D mult(@NotNull IPoint3D p)
    {
        // Points and vectors are handled alike because there is no translation column to add to
        // points.
        return new ImmutablePoint3D(scaleX * p.getX(), scaleY * p.getY(), scaleZ * p.getZ());
    }

    @Override
    @NotNull
    public IVector3D mult(@NotNull IVector2D v)
    {
        // The 2D input is placed in the z = 0 plane, so scaleZ has no effect; the overload taking
        // an explicit z is the one that scales z.
        return new ImmutableVector3D(scaleX * v.getX(), scaleY * v.getY(), 0);
    }

    @Override
    @NotNull
    public IPoint3D mult(@NotNull IPoint2D p)
    {
        return new ImmutablePoint3D(scaleX * p.getX(), scaleY * p.getY(), 0.d);
    }

    @Override
    @NotNull
    public Transformation3D mult(@Nullable Transformation3D t)
    {
        // A null or identity t leaves the product equal to this. The product is this·t, so t acts
        // first and the scaling after it. t.specialMultLeft(this) asks t for that product with
        // this on its left; null means t has no closed form, and the general path handles it.
        if (t == null || t.isIdentity()) return this;
        final Transformation3D d = t.specialMultLeft(this);
        if (d != null) return d;

        // special case did not work -> do a full matrix multiplication
        return dispatchedMultRight(t);
    }

    @Override
    @NotNull
    public Transformation3D multLeft(@NotNull Transformation3D t)
    {
        // Computes t·this, so this scaling acts first; t.specialMultRight(this) asks t for the
        // product with this on its right.
        if (t.isIdentity()) return this;
        final Transformation3D d = t.specialMultRight(this);
        if (d != null) return d;

        // special case did not work -> do a full matrix multiplication
        return dispatchedMultLeft(t);
    }

    @Nullable
    @Override
    public Transformation3D specialMultRight(@NotNull Translation3D translation)
    {
        // this·translation: the translation acts first and its deltas are then scaled, p → S(p +
        // d), expressed by createTranslateAndScale from the raw deltas and the factors.
        return Transformation3D.createTranslateAndScale(translation.getDeltaX(), translation.getDeltaY(), translation.getDeltaZ(),
                scaleX, scaleY, scaleZ);
    }

    @Nullable
    @Override
    public Transformation3D specialMultLeft(@NotNull Translation3D translation)
    {
        // translation·this: p is scaled first and the deltas are then added unscaled, p → S p + d.
        return Transformation3D.createScaleAndTranslate(scaleX, scaleY, scaleZ,
                translation.getDeltaX(), translation.getDeltaY(), translation.getDeltaZ());
    }

    @Nullable
    @Override
    public Transformation3D specialMultRight(@NotNull Scaling3D scaling)
    {
        // Diagonal matrices commute, so both directions give the componentwise product, e.g. (2,
        // 3, 1) with (0.5, 2, 4) gives (1, 6, 4).
        return Transformation3D.createScaling(scaleX * scaling.scaleX, scaleY * scaling.scaleY, scaleZ * scaling.scaleZ);
    }

    @Nullable
    @Override
    public Transformation3D specialMultLeft(@NotNull Scaling3D scaling)
    {
        return Transformation3D.createScaling(scaling.scaleX * scaleX, scaling.scaleY * scaleY, scaling.scaleZ * scaleZ);
    }

    @Nullable
    @Override
    public Transformation3D specialMultRight(@NotNull ScaleAndTranslate3D scaleAndTranslate)
    {
        // this·(scale-and-translate): S(s'p + t') = S s' p + S t', so the factors multiply and the
        // other translation is scaled too. Example: scaleX 2 with scale 3 and translate 5 gives x
        // → 6x + 10.
        return Transformation3D.createScaleAndTranslate(scaleX * scaleAndTranslate.getScaleX(),
                scaleY * scaleAndTranslate.getScaleY(),
                scaleZ * scaleAndTranslate.getScaleZ(),
                scaleX * scaleAndTranslate.getTranslateX(),
                scaleY * scaleAndTranslate.getTranslateY(),
                scaleZ * scaleAndTranslate.getTranslateZ());
    }

    @Nullable
    @Override
    public Transformation3D specialMultLeft(@NotNull ScaleAndTranslate3D scaleAndTranslate)
    {
        // (scale-and-translate)·this: s'(S p) + t', so the factors multiply but the translation is
        // kept; with the same numbers x → 6x + 5.
        return Transformation3D.createScaleAndTranslate(scaleAndTranslate.getScaleX() * scaleX,
                scaleAndTranslate.getScaleY() * scaleY,
                scaleAndTranslate.getScaleZ() * scaleZ,
                scaleAndTranslate.getTranslateX(),
                scaleAndTranslate.getTranslateY(),
                scaleAndTranslate.getTranslateZ());
    }

    @Nullable
    @Override
    public Transformation3D specialMultRight(@NotNull Matrix3X3 matrix)
    {
        // this·matrix scales each row of the matrix by the factor of that row, via the
        // nine-argument mult.
        return mult(matrix.getXX(), matrix.getXY(), matrix.getXZ(),
                matrix.getYX(), matrix.getYY(), matrix.getYZ(),
                matrix.getZX(), matrix.getZY(), matrix.getZZ());
    }

    @Nullable
    @Override
    public Transformation3D specialMultLeft(@NotNull Matrix3X3 matrix)
    {
        // matrix·this scales each column by its axis factor, via multLeft.
        return multLeft(matrix.getXX(), matrix.getXY(), matrix.getXZ(),
                matrix.getYX(), matrix.getYY(), matrix.getYZ(),
                matrix.getZX(), matrix.getZY(), matrix.getZZ());
    }

    @Nullable
    @Override
    public Transformation3D specialMultRight(@NotNull Matrix4X3 matrix)
    {
        return mult(matrix.getXX(), matrix.getXY(), matrix.getXZ(), matrix.getXW(),
                matrix.getYX(), matrix.getYY(), matrix.getYZ(), matrix.getYW(),
                matrix.getZX(), matrix.getZY(), matrix.getZZ(), matrix.getZW());
    }

    @Nullable
    @Override
    public Transformation3D specialMultLeft(@NotNull Matrix4X3 matrix)
    {
        return multLeft(matrix.getXX(), matrix.getXY(), matrix.getXZ(), matrix.getXW(),
                matrix.getYX(), matrix.getYY(), matrix.getYZ(), matrix.getYW(),
                matrix.getZX(), matrix.getZY(), matrix.getZZ(), matrix.getZW());
    }

    @Override
    public void transform(@NotNull HomCoords3D coords)
    {
        // Changes coords in place; W is left as is because the W row and column of this matrix
        // hold no scaling.
        coords.x *= scaleX;
        coords.y *= scaleY;
        coords.z *= scaleZ;
    }

    @Override
    @NotNull
    public IHomCoords3D mult(@NotNull IHomCoords3D coords)
    {
        return new ImmutableHomCoords3D(coords.getX() * scaleX, coords.getY() * scaleY, coords.getZ() * scaleZ, coords.getW());
    }

    @Override
    @NotNull
    public Matrix4X4 mult(@Nullable Matrix4X4 matrix)
    {
        // A null matrix counts as identity, so the result is this scaling written out as a 4x4.
        // Otherwise this·matrix: the X, Y and Z rows are multiplied by their factors, and the W
        // row is copied because this matrix's W row is (0, 0, 0, 1).
        return matrix == null ? new Matrix4X4(scaleX, 0, 0, 0, 0, scaleY, 0, 0, 0, 0, scaleZ, 0, 0, 0, 0, 1)
                : new Matrix4X4(matrix.getXX() * scaleX, matrix.getXY() * scaleX, matrix.getXZ() * scaleX, matrix.getXW() * scaleX,
                matrix.getYX() * scaleY, matrix.getYY() * scaleY, matrix.getYZ() * scaleY, matrix.getYW() * scaleY,
                matrix.getZX() * scaleZ, matrix.getZY() * scaleZ, matrix.getZZ() * scaleZ, matrix.getZW() * scaleZ,
                matrix.getWX(), matrix.getWY(), matrix.getWZ(), matrix.getWW());
    }

    @Override
    public void transform(@NotNull Iterable<? extends IPoint3D> points, @NotNull int[] xs, @NotNull int[] ys, @NotNull double[] zs)
    {
        int i = 0;
        for (IPoint3D p : points)
        {
            // The int cast truncates toward zero, so with scaleX 2, x = 1.7 gives 3 and x = -1.7
            // gives -3. Each array needs at least as many entries as there are points, or the
            // write throws; entries past the last point are left untouched.
            xs[i] = (int) (scaleX * p.getX());
            ys[i] = (int) (scaleY * p.getY());
            zs[i] = scaleZ * p.getZ();
            i++;
        }
    }

    @Override
    public void transform(@NotNull Vector3D v)
    {
        v.x *= scaleX;
        v.y *= scaleY;
        v.z *= scaleZ;
    }

    @Override
    public void transform(@NotNull Point3D p)
    {
        p.x *= scaleX;
        p.y *= scaleY;
        p.z *= scaleZ;
    }

    @Override
    public double getDeterminant()
    {
        // The product of the diagonal is zero as soon as one factor is zero, e.g. (2, 0, 5) gives
        // 0.
        return scaleX * scaleY * scaleZ;
    }

    @Override
    public boolean isProjective()
    {
        return false;
    }

    @Override
    public boolean hasTranslation()
    {
        return false;
    }

    @Nullable
    @Override
    public Transformation3D getInverse()
    {
        // A zero determinant yields null; otherwise each factor is inverted, e.g. (2, 4, 0.5) →
        // (0.5, 0.25, 2).
        return getDeterminant() == 0. ? null : new Scaling3D(1. / scaleX, 1. / scaleY, 1. / scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D getTransposed()
    {
        // A diagonal matrix equals its transpose.
        return this;
    }

    @Override
    public boolean isIdentity()
    {
        // Exact comparison, so factors that are merely close to 1 do not count as identity.
        return scaleX == 1. && scaleY == 1. && scaleZ == 1.;
    }

    @Override
    public boolean isSane()
    {
        return MathUtil.isSane(scaleX) && MathUtil.isSane(scaleY) && MathUtil.isSane(scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D multLeft(@NotNull Transformation2D t)
    {
        // Computes t·this for a 2D t, reading only its XX, XY, YX and YY entries and its XW and YW
        // translations. The first two columns of t are scaled by scaleX and scaleY, the
        // translations pass through unscaled, and z keeps scaleZ with no offset.
        final double xw = t.getXW();
        final double yw = t.getYW();
        return new Matrix4X3(t.getXX() * scaleX, t.getXY() * scaleY, 0, xw,
                t.getYX() * scaleX, t.getYY() * scaleY, 0, yw,
                0, 0, scaleZ, 0);
    }

    @Override
    @NotNull
    public Transformation3D mult(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22)
    {
        // Row scaling: every entry in row i is multiplied by that row's factor, which gives
        // this·M.
        return Transformation3D.create3x3(m00 * scaleX, m01 * scaleX, m02 * scaleX, m10 * scaleY, m11 * scaleY, m12 * scaleY, m20 * scaleZ, m21 * scaleZ, m22 * scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D mult(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23)
    {
        return Transformation3D.create4x3(m00 * scaleX, m01 * scaleX, m02 * scaleX, m03 * scaleX, m10 * scaleY, m11 * scaleY, m12 * scaleY, m13 * scaleY, m20 * scaleZ, m21 * scaleZ, m22 * scaleZ, m23 * scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D mult(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32, double m33)
    {
        // The W row is copied unchanged because this scaling's W row is (0, 0, 0, 1).
        return Transformation3D.create(m00 * scaleX, m01 * scaleX, m02 * scaleX, m03 * scaleX, m10 * scaleY, m11 * scaleY, m12 * scaleY, m13 * scaleY, m20 * scaleZ, m21 * scaleZ, m22 * scaleZ, m23 * scaleZ, m30, m31, m32, m33);
    }

    @Override
    @NotNull
    public Transformation3D multLeft(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22)
    {
        // Column scaling gives M·this: every entry in column j gets the factor of axis j.
        return Transformation3D.create3x3(m00 * scaleX, m01 * scaleY, m02 * scaleZ, m10 * scaleX, m11 * scaleY, m12 * scaleZ, m20 * scaleX, m21 * scaleY, m22 * scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D multLeft(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23)
    {
        // A zero translation column lets the nine-argument overload build the smaller 3x3 form.
        // Otherwise the translation column is copied unscaled, since it meets WW = 1 of this
        // scaling.
        if (m03 == 0. && m13 == 0. && m23 == 0.) return multLeft(m00, m01, m02, m10, m11, m12, m20, m21, m22);
        return Transformation3D.create4x3(m00 * scaleX, m01 * scaleY, m02 * scaleZ, m03, m10 * scaleX, m11 * scaleY, m12 * scaleZ, m13, m20 * scaleX, m21 * scaleY, m22 * scaleZ, m23);
    }

    @Override
    @NotNull
    public Transformation3D multLeft(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32, double m33)
    {
        // A bottom row of (0, 0, 0, 1) means no projection, so the 4x3 overload takes over and may
        // drop further to 3x3. Otherwise the bottom row is column-scaled as well, and m33 is kept.
        if (m30 == 0. && m31 == 0. && m32 == 0. && m33 == 1.) return multLeft(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
        return Transformation3D.create(m00 * scaleX, m01 * scaleY, m02 * scaleZ, m03, m10 * scaleX, m11 * scaleY, m12 * scaleZ, m13, m20 * scaleX, m21 * scaleY, m22 * scaleZ, m23, m30 * scaleX, m31 * scaleY, m32 * scaleZ, m33);
    }

    @Override
    @NotNull
    public Point3D multPoint(double x, double y)
    {
        // The 2D input lands in the z = 0 plane; the result is a new mutable Point3D.
        return new Point3D(x * scaleX, y * scaleY, 0);
    }

    @Override
    @NotNull
    public Point3D multPoint(double x, double y, double z)
    {
        return new Point3D(x * scaleX, y * scaleY, z * scaleZ);
    }

    @Override
    @NotNull
    public Vector3D multVector(double x, double y)
    {
        return new Vector3D(x * scaleX, y * scaleY, 0);
    }

    @Override
    @NotNull
    public Vector3D multVector(double x, double y, double z)
    {
        return new Vector3D(x * scaleX, y * scaleY, z * scaleZ);
    }

    @Override
    @NotNull
    public Transformation3D around(double x, double y, double z)
    {
        // Scaling about the fixed point c = (x, y, z): p → c + S(p − c) = S p + (c − S c).
        // Example: scaleX 2 about x = 1 gives offset 1 − 2 = −1, so x = 1 maps to 2 − 1 = 1 and
        // stays put, while x = 3 maps to 5.
        return new Matrix4X3(scaleX, 0, 0, x - x * scaleX, 0, scaleY, 0, y - y * scaleY, 0, 0, scaleZ, z - z * scaleZ);
    }

    @Override
    @Nullable
    public List<OrderedPair<TransformFlags, Transformation3D>> decompose()
    {
        // A singular scaling cannot be decomposed, so the method returns null.
        if (getDeterminant() == 0.) return null;

        // The identity decomposes into no steps; any other scaling is a single Scaling step
        // holding this instance.
        return isIdentity() ? Collections.<OrderedPair<TransformFlags, Transformation3D>>emptyList() :
                Collections.<OrderedPair<TransformFlags, Transformation3D>>singletonList(OrderedPair.create(TransformFlags.Scaling, (Transformation3D) this));
    }

    @Override
    public IVector3D mult(@NotNull IVector2D v, double z)
    {
        // Unlike the overload without z, the given z is scaled by scaleZ.
        return new ImmutableVector3D(v.getX() * scaleX, v.getY() * scaleY, z * scaleZ);
    }

    @NotNull
    @Override
    public IPoint3D mult(@NotNull IPoint2D p, double z)
    {
        return new ImmutablePoint3D(p.getX() * scaleX, p.getY() * scaleY, z * scaleZ);
    }

    @Nullable
    @Override
    public EnumBitMask<TransformFlags> getType()
    {
        return TYPE;
    }

    @NotNull
    @Override
    public Transformation3D simplify()
    {
        // An identity scaling is replaced by the shared IDENTITY constant; any other scaling
        // returns this instance.
        return isIdentity() ? IDENTITY : this;
    }
}
