/*
 * Defines a 3D transformation as a 4×4 homogeneous matrix read through sixteen getters named by
 * row and column, and builds most behaviour as default methods on top of them. The point, vector
 * and homogeneous-coordinate products mostly build a new mutable object from the input and
 * transform it in place. Implementations therefore need the in-place transform methods for those
 * defaults to work. Static factories test the entries exactly and return the simplest form:
 * IDENTITY, a translation, a scaling, a scale-and-translate, a rotation or a general matrix.
 * decompose splits a matrix into projection, translation, rotation, shearing and scaling factors,
 * and simplify recombines them where it can. IDENTITY is a shared anonymous singleton that
 * overrides the defaults with shortcuts that skip the arithmetic.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.HashCodeCalculator;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Primitives;
import de.torrino.generics.UniformMatcher;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * General interface of a transformation in 3D.
 */
@SuppressWarnings("RedundantCast")
public interface Transformation3D extends Copyable<Transformation3D> {

    /**
     * Getter names give row then column: getXY is row X, column Y. So the last column (XW, YW, ZW)
     * holds the translation and the W row holds the projective part, which is how hasTranslation
     * and isProjective read them.
     */
    double getXX();

    double getXY();

    double getXZ();

    double getXW();

    double getYX();

    double getYY();

    double getYZ();

    double getYW();

    double getZX();

    double getZY();

    double getZZ();

    double getZW();

    double getWX();

    double getWY();

    double getWZ();

    double getWW();

    /**
     * Abstract product for read-only vectors; the implementation chooses the result object, and
     * IDENTITY answers with a new ImmutableVector3D built from the argument.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NotNull
    IVector3D mult(@NotNull IVector3D vector);

    @NotNull
    IPoint3D mult(@NotNull IPoint3D point);

    @NotNull
    IVector3D mult(@NotNull IVector2D vector);

    /**
     * Lifts the 2D vector to 3D with the given z through as3D, then uses the 3D overload, so only
     * that overload needs an implementation.
     */
    default IVector3D mult(@NotNull IVector2D vector, double z) {
        return mult(vector.as3D(z));
    }

    @NotNull
    IPoint3D mult(@NotNull IPoint2D point);

    @NotNull
    default IPoint3D mult(@NotNull IPoint2D point, double z) {
        return mult(point.as3D(z));
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NotNull
    default Vector3D mult(@NotNull Vector3D vector) {
        // Builds a new Vector3D from the argument and transforms that one in place, so the
        // caller's vector is never passed to transform and a mutable result comes back.
        Vector3D nu = new Vector3D(vector);
        transform(nu);
        return nu;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NotNull
    default Vector3D mult(@NotNull Vector2D vector) {
        // The 2D vector becomes a Vector3D through that class's constructor before the in-place
        // transform; its z comes from the constructor, not from a parameter.
        Vector3D nu = new Vector3D(vector);
        transform(nu);
        return nu;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NotNull
    default Point3D mult(@NotNull Point3D point) {
        // Same build-then-transform pattern, dispatched to transform(Point3D) instead of the
        // vector variant.
        Point3D nu = new Point3D(point);
        transform(nu);
        return nu;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NotNull
    default Point3D mult(@NotNull Point2D point) {
        Point3D nu = new Point3D(point);
        transform(nu);
        return nu;
    }

    /**
     * Matrix product this × trafo. multLeft builds trafo × this by calling this method on trafo,
     * and around relies on this order. Null is accepted; IDENTITY returns itself for it.
     */
    @NotNull
    Transformation3D mult(@Nullable Transformation3D trafo);

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D mult(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
        // Wraps the nine entries, given row by row, in a Matrix3X3 and multiplies it on the right.
        return mult(new Matrix3X3(m00, m01, m02, m10, m11, m12, m20, m21, m22));
    }

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D mult(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23) {
        // Twelve entries, three rows of four, become a Matrix4X3 that is multiplied on the right.
        return mult(new Matrix4X3(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23));
    }

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D mult(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32, double m33) {
        // Sixteen entries, four rows of four, become a full Matrix4X4 multiplied on the right.
        return mult(new Matrix4X4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33));
    }

    @NotNull
    default Transformation3D multLeft(@NotNull Transformation3D trafo) {
        // Left product trafo × this, obtained by swapping the receiver, so trafo's implementation
        // of mult chooses the result type.
        return trafo.mult(this);
    }

    @NotNull
    default Transformation3D multLeft(@NotNull Transformation2D trafo) {
        // The 2D transformation is first lifted with as3D, then multiplied from the left.
        return multLeft(trafo.as3D());
    }

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D multLeft(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
        return multLeft(new Matrix3X3(m00, m01, m02, m10, m11, m12, m20, m21, m22));
    }

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D multLeft(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23) {
        return multLeft(new Matrix4X3(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23));
    }

    @SuppressWarnings("Duplicates")
    @NotNull
    default Transformation3D multLeft(double m00, double m01, double m02, double m03, double m10, double m11, double m12, double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32, double m33) {
        return multLeft(new Matrix4X4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33));
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull Translation3D trafo) {
        // Hook for specialized products. Here null means this type offers no shortcut for a right
        // product with a translation. Implementations may override this and the other special
        // methods to return a cheaper combined form.
        return null;
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull Translation3D trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull Scaling3D trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull Scaling3D trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull ScaleAndTranslate3D trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull ScaleAndTranslate3D trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull Rotation3D trafo) {
        // Rotations have no hook of their own: both directions forward to the rotation's matrix,
        // so overriding the Matrix3X3 variants covers rotations too.
        return specialMultRight(trafo.getMatrix());
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull Rotation3D trafo) {
        return specialMultLeft(trafo.getMatrix());
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull Matrix3X3 trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull Matrix3X3 trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultRight(@NotNull Matrix4X3 trafo) {
        return null;
    }

    @Nullable
    default Transformation3D specialMultLeft(@NotNull Matrix4X3 trafo) {
        return null;
    }

    @NotNull
    default HomCoords3D mult(@NotNull HomCoords3D p) {
        // Builds new homogeneous coordinates from the argument and transforms them in place
        // through transform(HomCoords3D).
        HomCoords3D nu = new HomCoords3D(p);
        transform(nu);
        return nu;
    }

    void transform(@NotNull HomCoords3D point);

    @NotNull
    IHomCoords3D mult(@NotNull IHomCoords3D p);

    @NotNull
    default IHomCoords3D mult(@NotNull IHomCoords2D p) {
        // 2D homogeneous coordinates are lifted with as3D before the 3D product.
        return mult(p.as3D());
    }

    @NotNull
    default IHomCoords3D multH(@NotNull IPoint3D point) {
        // Returns the homogeneous result rather than a Point3D, so the caller still sees the w
        // component after the transform.
        HomCoords3D nu = new HomCoords3D(point);
        transform(nu);
        return nu;
    }

    @NotNull
    default IHomCoords3D multH(@NotNull IVector3D point) {
        HomCoords3D nu = new HomCoords3D(point);
        transform(nu);
        return nu;
    }

    @NotNull
    default Point3D multPoint(double x, double y) {
        // A 2D point is taken to lie in the plane z = 0.
        return multPoint(x, y, 0);
    }

    @NotNull
    default HomCoords3D multPointH(double x, double y) {
        return multPointH(x, y, 0);
    }

    @NotNull
    default Point3D multPoint(double x, double y, double z) {
        Point3D nu = new Point3D(x, y, z);
        transform(nu);
        return nu;
    }

    @NotNull
    default HomCoords3D multPointH(double x, double y, double z) {
        // w = 1 marks a point, so in the matrix product the translation column XW, YW, ZW is
        // added; the identity gives back (x, y, z, 1).
        HomCoords3D nu = new HomCoords3D(x, y, z, 1);
        transform(nu);
        return nu;
    }

    @NotNull
    default Vector3D multVector(double x, double y) {
        // A 2D vector is taken with z = 0.
        return multVector(x, y, 0);
    }

    @NotNull
    default HomCoords3D multVectorH(double x, double y) {
        return multVectorH(x, y, 0);
    }

    @NotNull
    default Vector3D multVector(double x, double y, double z) {
        Vector3D nu = new Vector3D(x, y, z);
        transform(nu);
        return nu;
    }

    @NotNull
    default HomCoords3D multVectorH(double x, double y, double z) {
        // w = 0 marks a direction, so the translation column is multiplied by zero and drops out.
        // A pure translation by (5, 0, 0) maps (1, 2, 3, 0) to (1, 2, 3, 0).
        HomCoords3D nu = new HomCoords3D(x, y, z, 0);
        transform(nu);
        return nu;
    }

    /**
     * Product with a full 4×4 matrix; the declared result is always a Matrix4X4, and the argument
     * may be null.
     */
    @NotNull
    Matrix4X4 mult(@Nullable Matrix4X4 matrix);

    /**
     * Fills the three parallel arrays in iteration order. Each array needs at least as many slots
     * as source has points; otherwise an ArrayIndexOutOfBoundsException is thrown once index
     * passes the end.
     */
    default void transform(@NotNull Iterable<? extends IPoint3D> source, @NotNull int[] destX, @NotNull int[] destY, @NotNull double[] destZ) {
        // One scratch point is reused for every element, so a single Point3D is allocated however
        // long source is.
        Point3D helper = new Point3D();
        int index = 0;
        for (IPoint3D p3D : source) {
            helper.setFrom(p3D);
            transform(helper);
            // The int cast truncates toward zero, so 3.7 becomes 3 and −3.7 becomes −3. Values
            // beyond the int range clamp to Integer.MIN_VALUE or MAX_VALUE, and NaN becomes 0. z
            // keeps full precision.
            destX[index] = (int) helper.x;
            destY[index] = (int) helper.y;
            destZ[index] = helper.z;
            index++;
        }
    }

    /**
     * Contents of a transformation, row major.
     *
     * @return the transformation's components
     */
    @NotNull
    default double[] getComponents() {
        // The entry at row r, column c lands at index 4·r + c, so index 3 is XW (the x
        // translation) and index 12 is WX.
        return new double[]{
                getXX(), getXY(), getXZ(), getXW(),
                getYX(), getYY(), getYZ(), getYW(),
                getZX(), getZY(), getZZ(), getZW(),
                getWX(), getWY(), getWZ(), getWW()};
    }

    /**
     * Component ordering requested for {@link Transformation3D#getComponents(Order)}.
     */
    enum Order {RowMajor, ColumnMajor}

    /**
     * Contents of a transformation, row or column major.
     *
     * <p>This is similar to {@link #getComponents()}, but uses the specified order.
     *
     * @param order either row major or column major
     * @return the transformation's components
     */
    @NotNull
    default double[] getComponents(@NotNull Order order) {
        // Column major indexes 4·c + r instead, so index 3 here is WX and index 12 is XW; row
        // major just reuses getComponents.
        if (order == Order.RowMajor) {
            return getComponents();
        } else {
            return new double[]{
                    getXX(), getYX(), getZX(), getWX(),
                    getXY(), getYY(), getZY(), getWY(),
                    getXZ(), getYZ(), getZZ(), getWZ(),
                    getXW(), getYW(), getZW(), getWW()};
        }
    }

    /**
     * Changes the vector in place; the copying mult overloads depend on this.
     */
    void transform(@NotNull Vector3D vector);

    void transform(@NotNull Point3D point);

    /**
     * Determinante der Transformations-Matrix.
     *
     * @return die Determinante
     */
    double getDeterminant();

    /**
     * Kept as an alias that forwards to isProjective.
     */
    @Deprecated
    default boolean hasPerspective() {
        return isProjective();
    }

    default boolean isProjective() {
        // Exact comparisons: any W row other than (0, 0, 0, 1) counts as projective. That includes
        // a row off only by rounding and one with WW = 2.
        return getWW() != 1 || getWX() != 0 || getWY() != 0 || getWZ() != 0;
    }

    default boolean hasTranslation() {
        // Exact test on the last column of the first three rows, so even a translation of 1e-300
        // counts.
        return getXW() != 0 || getYW() != 0 || getZW() != 0;
    }


    @Nullable
    Transformation3D getInverse();

    @NotNull
    Transformation3D getTransposed();

    boolean isIdentity();

    @Deprecated
    @NotNull
    default Transformation3D getIndependentCopy() {
        return getCopy();
    }

    @NotNull
    default Transformation3D getCopy() {
        // Builds a new Matrix4X4 from this transformation's entries and wraps it in an
        // ImmutableTransformation3D.
        return new ImmutableTransformation3D(new Matrix4X4(this), false);
    }

    boolean isSane();

    default boolean isInvertable() {
        // Exact zero test on the determinant, so a nearly singular matrix still counts as
        // invertible.
        return getDeterminant() != 0;
    }

    /**
     * Identitäts-Transformation in 3D.
     */
    Transformation3D IDENTITY = new Transformation3D() {
        // The anonymous singleton answers each getter with a unit-matrix entry and replaces the
        // defaults with shortcuts that do no arithmetic; readResolve below keeps it a singleton
        // across serialization.
        private static final long serialVersionUID = 1055183539101683169L;

        @Override
        public double getXX() {
            return 1;
        }

        @Override
        public double getXY() {
            return 0;
        }

        @Override
        public double getXZ() {
            return 0;
        }

        @Override
        public double getXW() {
            return 0;
        }

        @Override
        public double getYX() {
            return 0;
        }

        @Override
        public double getYY() {
            return 1;
        }

        @Override
        public double getYZ() {
            return 0;
        }

        @Override
        public double getYW() {
            return 0;
        }

        @Override
        public double getZX() {
            return 0;
        }

        @Override
        public double getZY() {
            return 0;
        }

        @Override
        public double getZZ() {
            return 1;
        }

        @Override
        public double getZW() {
            return 0;
        }

        @Override
        public double getWX() {
            return 0;
        }

        @Override
        public double getWY() {
            return 0;
        }

        @Override
        public double getWZ() {
            return 0;
        }

        @Override
        public double getWW() {
            return 1;
        }

        @NotNull
        @Override
        public IVector3D mult(@NotNull IVector3D vector) {
            // Returns a new immutable vector built from the argument, so the result is a different
            // object from the argument.
            return new ImmutableVector3D(vector);
        }

        @NotNull
        @Override
        public IPoint3D mult(@NotNull IPoint3D point) {
            return new ImmutablePoint3D(point);
        }

        @NotNull
        @Override
        public IVector3D mult(@NotNull IVector2D vector) {
            return new ImmutableVector3D(vector);
        }

        @NotNull
        @Override
        public IPoint3D mult(@NotNull IPoint2D point) {
            return new ImmutablePoint3D(point);
        }

        @NotNull
        @Override
        public Vector3D mult(@NotNull Vector3D vector) {
            return new Vector3D(vector);
        }

        @NotNull
        @Override
        public Vector3D mult(@NotNull Vector2D vector) {
            return new Vector3D(vector);
        }

        @NotNull
        @Override
        public Point3D mult(@NotNull Point3D point) {
            return new Point3D(point);
        }

        @NotNull
        @Override
        public Point3D mult(@NotNull Point2D point) {
            return new Point3D(point);
        }

        @NotNull
        @Override
        public IHomCoords3D mult(@NotNull IHomCoords3D p) {
            // getCopy keeps the argument's own type; the coordinates need no change.
            return p.getCopy();
        }

        @NotNull
        @Override
        public IHomCoords3D multH(@NotNull IPoint3D point) {
            return new ImmutableHomCoords3D(point);
        }

        @NotNull
        @Override
        public IHomCoords3D multH(@NotNull IVector3D point) {
            return new ImmutableHomCoords3D(point);
        }

        @NotNull
        @Override
        public Transformation3D mult(@Nullable Transformation3D trafo) {
            // The product with the identity is the other factor itself, returned without copying;
            // a null factor is treated as the identity.
            return trafo == null ? this : trafo;
        }

        @NotNull
        @Override
        public Transformation3D multLeft(@NotNull Transformation3D trafo) {
            // trafo × identity is trafo, returned unchanged.
            return trafo;
        }

        @NotNull
        @Override
        public HomCoords3D mult(@NotNull HomCoords3D p) {
            return new HomCoords3D(p);
        }

        @Override
        public void transform(@NotNull HomCoords3D point) {
            // Nothing to transform...
        }

        @NotNull
        @Override
        public Matrix4X4 mult(Matrix4X4 other) {
            return new Matrix4X4(other);
        }

        @Override
        public void transform(@NotNull Iterable<? extends IPoint3D> source, @NotNull int[] destX, @NotNull int[] destY, @NotNull double[] destZ) {
            // Same truncation as the default, but without the scratch point, since nothing needs
            // transforming.
            int index = 0;
            for (IPoint3D p3D : source) {
                destX[index] = (int) p3D.getX();
                destY[index] = (int) p3D.getY();
                destZ[index] = p3D.getZ();
                index++;
            }
        }

        @NotNull
        @Override
        public double[] getComponents() {
            // Unit-matrix entries read the same in row and column major order, which is why the
            // Order variant returns them unchanged.
            return new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        }

        @NotNull
        @Override
        public double[] getComponents(@NotNull Order order) {
            return getComponents();
        }

        @Override
        public void transform(@NotNull Vector3D vector) {
            // Nothing to transform...
        }

        @Override
        public void transform(@NotNull Point3D point) {
            // Nothing to transform...
        }

        @Override
        public double getDeterminant() {
            return 1;
        }

        @Override
        public boolean isProjective() {
            return false;
        }

        @Override
        public boolean hasTranslation() {
            return false;
        }

        @NotNull
        @Override
        public Transformation3D getInverse() {
            // The identity is its own inverse and its own transpose.
            return this;
        }

        @NotNull
        @Override
        public Transformation3D getTransposed() {
            return this;
        }

        @Override
        public boolean isIdentity() {
            return true;
        }

        @Override
        public boolean isInvertable() {
            return true;
        }

        @NotNull
        @Override
        public Transformation3D getCopy() {
            // All entries are constants, so the shared instance is returned instead of a copy;
            // clone does the same.
            return this;
        }

        @NotNull
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return this;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        Object readResolve() {
            // Deserialization would otherwise create a second identity object. Returning the
            // shared field keeps reference comparisons with IDENTITY working.
            return Transformation3D.IDENTITY;
        }

        @Override
        public IVector3D mult(@NotNull IVector2D vector, double z) {
            return new ImmutableVector3D(vector, z);
        }

        @Override
        @NotNull
        public IPoint3D mult(@NotNull IPoint2D point, double z) {
            return new ImmutablePoint3D(point, z);
        }

        @Override
        @NotNull
        public IHomCoords3D mult(@NotNull IHomCoords2D p) {
            return new ImmutableHomCoords3D(p);
        }

        @Override
        @NotNull
        public Point3D multPoint(double x, double y) {
            return new Point3D(x, y, 0);
        }

        @NotNull
        @Override
        public Point3D multPoint(double x, double y, double z) {
            return new Point3D(x, y, z);
        }

        @NotNull
        @Override
        public Vector3D multVector(double x, double y) {
            return new Vector3D(x, y, 0);
        }

        @NotNull
        @Override
        public Vector3D multVector(double x, double y, double z) {
            return new Vector3D(x, y, z);
        }

        @NotNull
        @Override
        public Transformation3D around(double x, double y, double z) {
            // Conjugating the identity with any translation gives the identity back, so the center
            // is ignored.
            return this;
        }

        @NotNull
        @Override
        public Transformation3D around(@NotNull Coordinates3D center) {
            return this;
        }

        @NotNull
        @Override
        public List<OrderedPair<TransformFlags, Transformation3D>> decompose() {
            // Nothing to decompose: the empty list, which simplify maps back to IDENTITY.
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public EnumBitMask<TransformFlags> getType() {
            // Constant result, matching what extractFlags would give for the empty decomposition.
            return TransformFlags.NONE;
        }

        @NotNull
        @Override
        public Transformation3D simplify() {
            return this;
        }
    };

    /**
     * Strict equality test for transformations.
     *
     * @param trafo first transformation
     * @param obj   second transformation
     * @return result of strict comparison
     */
    static boolean equals(@NotNull Transformation3D trafo, @Nullable Object obj) {
        // The same instance short-circuits before the sixteen entry comparisons. Instances of
        // different implementing classes count as equal when all entries match under
        // Primitives.areEqual.
        if (trafo == obj) {
            return true;
        }
        if (!(obj instanceof Transformation3D)) {
            return false;
        }
        Transformation3D other = (Transformation3D) obj;
        return Primitives.areEqual(trafo.getXX(), other.getXX()) &&
                Primitives.areEqual(trafo.getXY(), other.getXY()) &&
                Primitives.areEqual(trafo.getXZ(), other.getXZ()) &&
                Primitives.areEqual(trafo.getXW(), other.getXW()) &&
                Primitives.areEqual(trafo.getYX(), other.getYX()) &&
                Primitives.areEqual(trafo.getYY(), other.getYY()) &&
                Primitives.areEqual(trafo.getYZ(), other.getYZ()) &&
                Primitives.areEqual(trafo.getYW(), other.getYW()) &&
                Primitives.areEqual(trafo.getZX(), other.getZX()) &&
                Primitives.areEqual(trafo.getZY(), other.getZY()) &&
                Primitives.areEqual(trafo.getZZ(), other.getZZ()) &&
                Primitives.areEqual(trafo.getZW(), other.getZW()) &&
                Primitives.areEqual(trafo.getWX(), other.getWX()) &&
                Primitives.areEqual(trafo.getWY(), other.getWY()) &&
                Primitives.areEqual(trafo.getWZ(), other.getWZ()) &&
                Primitives.areEqual(trafo.getWW(), other.getWW());
    }

    /**
     * HashCode computation for transformations.
     *
     * @param trafo a transformation
     * @return hash code
     */
    static int hash(@NotNull Transformation3D trafo) {
        // Hashes the sixteen entries in row-major order, the same entries equals compares.
        return Objects.hash(
                Primitives.boxed(trafo.getXX()),
                Primitives.boxed(trafo.getXY()),
                Primitives.boxed(trafo.getXZ()),
                Primitives.boxed(trafo.getXW()),
                Primitives.boxed(trafo.getYX()),
                Primitives.boxed(trafo.getYY()),
                Primitives.boxed(trafo.getYZ()),
                Primitives.boxed(trafo.getYW()),
                Primitives.boxed(trafo.getZX()),
                Primitives.boxed(trafo.getZY()),
                Primitives.boxed(trafo.getZZ()),
                Primitives.boxed(trafo.getZW()),
                Primitives.boxed(trafo.getWX()),
                Primitives.boxed(trafo.getWY()),
                Primitives.boxed(trafo.getWZ()),
                Primitives.boxed(trafo.getWW())
        );
    }

    /**
     * A good old {@code toString()}.
     *
     * @param trafo any transformation
     * @return the usual stuff...
     */
    @NotNull
    static String toString(@NotNull final Transformation3D trafo) {
        // Locale.US fixes the decimal separator to '.', and %f prints six decimals. The identity
        // renders as {{1.000000,0.000000,0.000000,0.000000},...}, one brace group per row.
        return String.format(Locale.US, "{{%f,%f,%f,%f},{%f,%f,%f,%f},{%f,%f,%f,%f},{%f,%f,%f,%f}}",
                trafo.getXX(), trafo.getXY(), trafo.getXZ(), trafo.getXW(),
                trafo.getYX(), trafo.getYY(), trafo.getYZ(), trafo.getYW(),
                trafo.getZX(), trafo.getZY(), trafo.getZZ(), trafo.getZW(),
                trafo.getWX(), trafo.getWY(), trafo.getWZ(), trafo.getWW());
    }

    /** Shared instance of a matcher. */
    UniformMatcher<Transformation3D> MATCHER = (trafo1, trafo2) -> Transformation3D.equals(trafo1, trafo2);

    /**
     * Shared instance of a hash code calculator.
     */
    HashCodeCalculator<Transformation3D> HASH_CODE_CALCULATOR = Transformation3D::hash;

    @NotNull
    static Transformation3D createTranslation(double x, double y, double z) {
        // Exact zero test: a zero offset gives the shared IDENTITY rather than a Translation3D.
        return x == 0 && y == 0 && z == 0 ? IDENTITY : new Translation3D(x, y, z);
    }

    @NotNull
    static Transformation3D createTranslation(@NotNull Coordinates3D delta) {
        return createTranslation(delta.getX(), delta.getY(), delta.getZ());
    }

    @NotNull
    static Transformation3D createInverseTranslation(@NotNull Coordinates3D delta) {
        // Negates every component, giving the translation that undoes createTranslation(delta).
        return createTranslation(-delta.getX(), -delta.getY(), -delta.getZ());
    }

    @NotNull
    static Transformation3D createXTranslation(double x) {
        return createTranslation(x, 0, 0);
    }

    @NotNull
    static Transformation3D createYTranslation(double y) {
        return createTranslation(0, y, 0);
    }

    @NotNull
    static Transformation3D createZTranslation(double z) {
        return createTranslation(0, 0, z);
    }

    @NotNull
    static Transformation3D createScaling(double x, double y, double z) {
        // Only factors of exactly 1 give IDENTITY; anything else, including zero or negative
        // factors, gives a Scaling3D.
        return x == 1d && y == 1d && z == 1d ? IDENTITY : new Scaling3D(x, y, z);
    }

    @NotNull
    static Transformation3D createScaling(double x) {
        // Uniform scaling has no identity shortcut: createScaling(1) yields a Scaling3D, not
        // IDENTITY.
        return new Scaling3D(x);
    }

    @NotNull
    static Transformation3D createScaleAndTranslate(double sx, double sy, double sz, double dx, double dy, double dz) {
        // Picks the simplest form. With unit scale only the offset matters (IDENTITY or
        // Translation3D); with zero offset only the scale matters. For example, (2, 2, 2, 0, 0, 0)
        // gives Scaling3D(2, 2, 2), and (2, 1, 1, 3, 0, 0) gives a ScaleAndTranslate3D.
        if (sx == 1 && sy == 1 && sz == 1) {
            return dx == 0 && dy == 0 && dz == 0 ? IDENTITY : new Translation3D(dx, dy, dz);
        }
        if (dx == 0 && dy == 0 && dz == 0) {
            return new Scaling3D(sx, sy, sz);
        }
        return new ScaleAndTranslate3D(sx, sy, sz, dx, dy, dz);
    }

    @NotNull
    static Transformation3D createScaleAndTranslate(@NotNull Coordinates3D scale, @NotNull Coordinates3D delta) {
        return createScaleAndTranslate(scale.getX(), scale.getY(), scale.getZ(), delta.getX(), delta.getY(), delta.getZ());
    }

    @NotNull
    static Transformation3D createScaleAndInverseTranslate(@NotNull Coordinates3D scale, @NotNull Coordinates3D delta) {
        return createScaleAndTranslate(scale.getX(), scale.getY(), scale.getZ(), -delta.getX(), -delta.getY(), -delta.getZ());
    }

    @NotNull
    static Transformation3D createTranslateAndScale(@NotNull Coordinates3D delta, @NotNull Coordinates3D scale) {
        return createTranslateAndScale(delta.getX(), delta.getY(), delta.getZ(), scale.getX(), scale.getY(), scale.getZ());
    }

    @NotNull
    static Transformation3D createInverseTranslateAndScale(@NotNull Coordinates3D delta, @NotNull Coordinates3D scale) {
        return createTranslateAndScale(-delta.getX(), -delta.getY(), -delta.getZ(), scale.getX(), scale.getY(), scale.getZ());
    }

    @NotNull
    static Transformation3D createInverseTranslateAndScale(@NotNull Coordinates3D delta, double scale) {
        return createTranslateAndScale(-delta.getX(), -delta.getY(), -delta.getZ(), scale, scale, scale);
    }

    @NotNull
    static Transformation3D createScaleAndTranslate(@NotNull Scaling3D scaling, @NotNull Translation3D translation) {
        return createScaleAndTranslate(
                scaling.getScaleX(), scaling.getScaleY(), scaling.getScaleZ(),
                translation.getDeltaX(), translation.getDeltaY(), translation.getDeltaZ());
    }

    /**
     * Same pruning as createScaleAndTranslate. When one part is the identity the order of the two
     * steps does not matter, so only the mixed case goes through fromTranslateAndScale, which
     * receives the order as given.
     */
    @NotNull
    static Transformation3D createTranslateAndScale(double dx, double dy, double dz, double sx, double sy, double sz) {
        if (sx == 1 && sy == 1 && sz == 1) {
            return dx == 0 && dy == 0 && dz == 0 ? IDENTITY : new Translation3D(dx, dy, dz);
        }
        if (dx == 0 && dy == 0 && dz == 0) {
            return new Scaling3D(sx, sy, sz);
        }
        return ScaleAndTranslate3D.fromTranslateAndScale(dx, dy, dz, sx, sy, sz);
    }

    @NotNull
    static Transformation3D createTranslateAndScale(@NotNull Translation3D translation, @NotNull Scaling3D scaling) {
        return createTranslateAndScale(
                translation.getDeltaX(), translation.getDeltaY(), translation.getDeltaZ(),
                scaling.getScaleX(), scaling.getScaleY(), scaling.getScaleZ());
    }

    @NotNull
    static Transformation3D createZRotation(@NotNull Angle theta) {
        // The angle is normalized before the zero test, so an angle that normalizes to zero also
        // yields IDENTITY rather than a Rotation3D about the z axis.
        return theta.normalized(true).isZero() ? IDENTITY : new Rotation3D(theta, IVector3D.Z_AXIS);
    }

    @NotNull
    static Transformation3D createXRotation(@NotNull Angle theta) {
        return theta.normalized(true).isZero() ? IDENTITY : new Rotation3D(theta, IVector3D.X_AXIS);
    }

    @NotNull
    static Transformation3D createYRotation(@NotNull Angle theta) {
        return theta.normalized(true).isZero() ? IDENTITY : new Rotation3D(theta, IVector3D.Y_AXIS);
    }

    @NotNull
    static Transformation3D createRotation(@NotNull IVector3D axis, @NotNull Angle theta) {
        // Same zero-angle shortcut; the axis is passed on unchecked.
        return theta.normalized(true).isZero() ? IDENTITY : new Rotation3D(theta, axis);
    }

    @NotNull
    default Transformation3D around(double x, double y, double z) {
        // Builds T(x, y, z) × this × T(−x, −y, −z): a point first moves so the center sits at the
        // origin, then this is applied, then it moves back. The center is thus the fixed point of
        // a rotation or scaling. Scaling by 2 around (1, 0, 0) maps (2, 0, 0) via (1, 0, 0) and
        // (2, 0, 0) to (3, 0, 0).
        return createTranslation(x, y, z).mult(this).mult(createTranslation(-x, -y, -z));
    }

    @NotNull
    default Transformation3D around(@NotNull Coordinates3D center) {
        return around(center.getX(), center.getY(), center.getZ());
    }

    @NotNull
    default HomCoords3D getColumnX() {
        // One column as homogeneous coordinates (x, y, z, w) read down the four rows; the W column
        // is the translation with WW as its weight.
        return new HomCoords3D(getXX(), getYX(), getZX(), getWX());
    }

    @NotNull
    default HomCoords3D getColumnY() {
        return new HomCoords3D(getXY(), getYY(), getZY(), getWY());
    }

    @NotNull
    default HomCoords3D getColumnZ() {
        return new HomCoords3D(getXZ(), getYZ(), getZZ(), getWZ());
    }

    @NotNull
    default HomCoords3D getColumnW() {
        return new HomCoords3D(getXW(), getYW(), getZW(), getWW());
    }

    @NotNull
    default Indexable<HomCoords3D> getColumns() {
        // Each column is a new HomCoords3D built from the entries at call time.
        return Indexable.viewArray(getColumnX(), getColumnY(), getColumnZ(), getColumnW());
    }

    @NotNull
    default HomCoords3D getRowX() {
        // Row X read across: (XX, XY, XZ, XW).
        return new HomCoords3D(getXX(), getXY(), getXZ(), getXW());
    }

    @NotNull
    default HomCoords3D getRowY() {
        return new HomCoords3D(getYX(), getYY(), getYZ(), getYW());
    }

    @NotNull
    default HomCoords3D getRowZ() {
        return new HomCoords3D(getZX(), getZY(), getZZ(), getZW());
    }

    @NotNull
    default HomCoords3D getRowW() {
        return new HomCoords3D(getWX(), getWY(), getWZ(), getWW());
    }

    @NotNull
    default Indexable<HomCoords3D> getRows() {
        return Indexable.viewArray(getRowX(), getRowY(), getRowZ(), getRowW());
    }

    /**
     * Splits the matrix into factors listed in product order: projection, translation, then the
     * linear part m = Q·S·D as rotation Q, shear S and scaling D. Identity factors are left out.
     * Returns null after a warning when m is singular, since neither the projective solve nor the
     * triangular factor exists then.
     */
    @Nullable
    default List<OrderedPair<TransformFlags, Transformation3D>> decompose() {
        // c0 to c2 are the columns of the linear 3×3 part, c3 the translation column.
        Vector3D c0 = new Vector3D(getXX(), getYX(), getZX());
        Vector3D c1 = new Vector3D(getXY(), getYY(), getZY());
        Vector3D c2 = new Vector3D(getXZ(), getYZ(), getZZ());
        Vector3D c3 = new Vector3D(getXW(), getYW(), getZW());

        Matrix3X3 m = Matrix3X3.fromColumns(c0, c1, c2);
        List<OrderedPair<TransformFlags, Transformation3D>> result = new LinkedList<>();

        // projective part
        double m20 = getWX();
        double m21 = getWY();
        double m22 = getWZ();
        double m23 = getWW();
        if (m20 != 0 || m21 != 0 || m22 != 0 || m23 != 1) {
            // The plane normal n solves mᵀ·n = (WX, WY, WZ), so nᵀ·m reproduces the W row's first
            // three entries. The offset WW − n·(XW, YW, ZW) restores the weight. With m = I, no
            // translation and W row (0, 0, 1, 0), n = (0, 0, 1) and the offset is 0.
            Matrix3X3 inverseTransposed = m.getTransposed().getInverse();
            if (inverseTransposed == null) {
                // Returns null rather than a partial list, so failure stays distinct from an empty
                // decomposition.
                Debug.warn("Decomposition of transformation with projective parts and uninvertable sub matrix: %0", this);
                return null;
            }
            Vector3D planeNormal = inverseTransposed.multVector(m20, m21, m22);
            result.add(OrderedPair.create(TransformFlags.Projection, new Projection3D(planeNormal, m23 - planeNormal.mult(getXW(), getYW(), getZW()))));
        }

        // translational part
        if (!TrafoUtil.equals(c3, IVector3D.ZERO)) {
            // The translation factor is built from column c3 alone, independent of m.
            result.add(OrderedPair.create(TransformFlags.Translation, createTranslation(c3)));
        }

        // With an identity linear part only projection and translation remain.
        if (m.isIdentity()) {
            return result;
        }

        // decomposition of the linear part m
        double det = m.getDeterminant();
        // A singular m has no rotation, shear and scale split; the triangular step below would
        // divide by a zero diagonal.
        if (det == 0) {
            Debug.warn("Decomposition of uninvertable subtransformation: %0", m);
            return null;
        }
        if (det == 1 && isIdentity()) {
            return result;
        }
        // upper triangular factor of m^T m, with signs following the determinant
        Matrix3X3 a = m.getTransposed().mult(m);
        // m = Q·R, with Q a rotation and R upper triangular, comes from the Cholesky factor of mᵀm
        // = RᵀR. For det(m) < 0 every diagonal of R is made negative, which flips the sign of R as
        // a whole and of det(R). Q = m·R⁻¹ then has a positive determinant and stays a proper
        // rotation, and the mirror shows up as negative scale factors.
        boolean mirror = det < 0;
        double a00 = mirror ? -Math.sqrt(a.getXX()) : Math.sqrt(a.getXX());
        // q00, a02 and q12 are the off-diagonal entries R01, R02 and R12. Because they divide by
        // the signed diagonal, they flip sign together with it, and RᵀR stays equal to mᵀm.
        double q00 = a.getXY() / a00;
        double a02 = a.getXZ() / a00;

        // The square-root arguments are a11 − R01² and, below, a22 − R02² − R12², which are
        // positive for an invertible m up to rounding.
        double a11minusq10a01 = a.getYY() - q00 * q00;
        double a11 = mirror ? -Math.sqrt(a11minusq10a01) : Math.sqrt(a11minusq10a01);
        double q12 = (a.getYZ() - q00 * a02) / a11;

        double a22minusq11b02 = (a.getZZ() - a02 * a02 - q12 * q12);
        double a22 = mirror ? -Math.sqrt(a22minusq11b02) : Math.sqrt(a22minusq11b02);

        // inverse of the upper triangular factor
        Matrix3X3 r = new Matrix3X3(a00, q00, a02, 0, a11, q12, 0, 0, a22).getInverse();
        // R's diagonal is nonzero because det(R)² = det(mᵀm) = det(m)² ≠ 0, so its inverse exists.
        assert r != null;
        // Q = m·R⁻¹ is orthogonal, since QᵀQ = R⁻ᵀ·mᵀm·R⁻¹ = R⁻ᵀRᵀRR⁻¹ = I.
        Transformation3D afterRotation = m.mult((Transformation3D) r);

        // here our new transformation is the rotation
        if (!afterRotation.isIdentity()) {
            // rotation matrix to angle and axis
            double trace = afterRotation.getXX() + afterRotation.getYY() + afterRotation.getZZ();
            // A rotation's trace is 1 + 2·cos θ, giving θ = acos((trace − 1)/2), and the
            // antisymmetric part Q − Qᵀ yields 2·sin θ times the unit axis. A 90° turn about z has
            // trace 1, so θ = acos(0) = 90°, and axisZ = YX − XY = 1 − (−1) = 2, giving axis (0,
            // 0, 2).
            double axisX = afterRotation.getZY() - afterRotation.getYZ();
            double axisY = afterRotation.getXZ() - afterRotation.getZX();
            double axisZ = afterRotation.getYX() - afterRotation.getXY();
            // The antisymmetric part vanishes at θ = 180°, where Q + I = 2·nnᵀ; the largest
            // diagonal entry picks the column farthest from zero. Q = diag(−1, −1, 1) fails the
            // first two tests and takes column Z, (XZ, YZ, ZZ + 1) = (0, 0, 2), with trace −1
            // giving θ = 180°.
            if (axisX == 0 && axisY == 0 && axisZ == 0) {
                // half turn: the axis is a column of Q + I, taken where the diagonal is largest
                if (afterRotation.getXX() >= afterRotation.getYY() && afterRotation.getXX() >= afterRotation.getZZ()) {
                    axisX = afterRotation.getXX() + 1;
                    axisY = afterRotation.getYX();
                    axisZ = afterRotation.getZX();
                } else if (afterRotation.getYY() >= afterRotation.getZZ()) {
                    axisX = afterRotation.getXY();
                    axisY = afterRotation.getYY() + 1;
                    axisZ = afterRotation.getZY();
                } else {
                    axisX = afterRotation.getXZ();
                    axisY = afterRotation.getYZ();
                    axisZ = afterRotation.getZZ() + 1;
                }
            }
            // The axis components are handed over unscaled, for example (0, 0, 2) for a turn about
            // z.
            result.add(OrderedPair.create(TransformFlags.Rotation,
                    new Rotation3D(
                            Angle.acos(0.5 * (trace - 1.0)),
                            axisX,
                            axisY,
                            axisZ)));
        }

        // shearing part: off-diagonal elements divided by the diagonal ones
        double k01 = q00 / a11;
        // R equals S·D for the shear S built below and D = diag(a00, a11, a22): the entry S01·D11
        // = (q00 / a11)·a11 gives back q00, and likewise for the other two.
        double k02 = a02 / a22;
        double k12 = q12 / a22;

        // Negative zero from the mirrored case compares equal to 0, so a diagonal m adds no shear
        // factor.
        if (k01 != 0 || k02 != 0 || k12 != 0) {
            result.add(OrderedPair.create(
                    TransformFlags.Shearing,
                    new Matrix3X3(1, k01, k02, 0, 1, k12, 0, 0, 1)
            ));
        }

        if (a00 != 1 || a11 != 1 || a22 != 1) {
            result.add(OrderedPair.create(
                    TransformFlags.Scaling,
                    createScaling(a00, a11, a22)
            ));
        }

        return result;
    }

    @Nullable
    static EnumBitMask<TransformFlags> extractFlags(@Nullable Collection<OrderedPair<TransformFlags, Transformation3D>> decomposition) {
        // Delegates to TrafoUtil, which reads the factor flags out of the decomposition; the
        // argument may be null, as decompose can return.
        return TrafoUtil.extractFlags(decomposition);
    }

    @Nullable
    default EnumBitMask<TransformFlags> getType() {
        // Runs the full decomposition on every call.
        return extractFlags(decompose());
    }

    @NotNull
    default Transformation3D simplify() {
        // A failed decomposition leaves the transformation as it is.
        List<OrderedPair<TransformFlags, Transformation3D>> decomposition = decompose();
        if (decomposition == null) {
            return this;
        }
        switch (decomposition.size()) {
            case 0:
                // Every factor was the identity.
                return Transformation3D.IDENTITY;
            case 1:
                // A single factor stands for the whole transformation and comes back in its
                // specific type, for instance a Rotation3D.
                return decomposition.get(0).second;
            case 2:
                // Translation then scaling in the list means M = T·D: scale first, then translate.
                // So the scaling's diagonal and the translation's last column are handed to
                // fromScaleAndTranslate; every other pair falls through and returns this.
                if (decomposition.get(0).first == TransformFlags.Translation && decomposition.get(1).first == TransformFlags.Scaling) {
                    Transformation3D translation = decomposition.get(0).second;
                    Transformation3D scaling = decomposition.get(1).second;
                    return ScaleAndTranslate3D.fromScaleAndTranslate(
                            scaling.getXX(), scaling.getYY(), scaling.getZZ(), translation.getXW(), translation.getYW(), translation.getZW());
                }
                break;
        }
        return this;
    }

    @NotNull
    static Transformation3D create(
            double xx, double xy, double xz, double xw,
            double yx, double yy, double yz, double yw,
            double zx, double zy, double zz, double zw,
            double wx, double wy, double wz, double ww) {
        // Any W row other than exactly (0, 0, 0, 1) needs the full 4×4 form; otherwise the affine
        // factory narrows the type further.
        if (wx != 0 || wy != 0 || wz != 0 || ww != 1) {
            return new Matrix4X4(xx, xy, xz, xw, yx, yy, yz, yw, zx, zy, zz, zw, wx, wy, wz, ww);
        }
        return create4x3(xx, xy, xz, xw, yx, yy, yz, yw, zx, zy, zz, zw);
    }

    @NotNull
    static Transformation3D create4x3(double xx, double xy, double xz, double xw,
                                      double yx, double yy, double yz, double yw,
                                      double zx, double zy, double zz, double zw
    ) {
        // Zero translation reduces to the 3×3 case. A diagonal linear part with translation
        // becomes a translation or a scale-and-translate: (2, 0, 0, 5, 0, 2, 0, 0, 0, 0, 2, 0)
        // gives createScaleAndTranslate(2, 2, 2, 5, 0, 0). Anything else stays a Matrix4X3.
        if (xw == 0 && yw == 0 && zw == 0) {
            return create3x3(xx, xy, xz, yx, yy, yz, zx, zy, zz);
        }
        if (xy == 0 && xz == 0 && yx == 0 && yz == 0 && zx == 0 && zy == 0) {
            if (xx == 1 && yy == 1 && zz == 1) {
                return createTranslation(xw, yw, zw);
            }
            return createScaleAndTranslate(xx, yy, zz, xw, yw, zw);
        }
        return new Matrix4X3(xx, xy, xz, xw, yx, yy, yz, yw, zx, zy, zz, zw);
    }

    @NotNull
    static Transformation3D create3x3(double xx, double xy, double xz,
                                      double yx, double yy, double yz,
                                      double zx, double zy, double zz) {
        // Any off-diagonal entry forces a general Matrix3X3; a pure diagonal becomes a scaling or,
        // with all ones, IDENTITY.
        if (xy != 0 || xz != 0 || yx != 0 || yz != 0 || zx != 0 || zy != 0) {
            return new Matrix3X3(xx, xy, xz, yx, yy, yz, zx, zy, zz);
        }
        if (xx != 1 || yy != 1 || zz != 1) {
            return createScaling(xx, yy, zz);
        }
        return IDENTITY;
    }

    @NotNull
    static Transformation3D createFromAxisXZ(@NotNull IVector3D axisX, @NotNull IVector3D axisZ) {
        // Normalizing first keeps the axis columns at unit length whatever lengths the caller
        // passes.
        axisX = axisX.getNormalized();
        axisZ = axisZ.getNormalized();
        // Y = Z × X completes a right-handed frame, and the matrix columns are the X, Y and Z
        // axes, so the unit x vector maps to axisX. X and Z are kept as given after normalizing,
        // so the result is a rotation only when they are perpendicular.
        IVector3D axisY = axisZ.cross(axisX).getNormalized();
        return create3x3(
                axisX.getX(), axisY.getX(), axisZ.getX(),
                axisX.getY(), axisY.getY(), axisZ.getY(),
                axisX.getZ(), axisY.getZ(), axisZ.getZ()
        );
    }

    @NotNull
    static Transformation3D createFromAxisXZAndPosition(@NotNull IVector3D axisX, @NotNull IVector3D axisZ, @NotNull Coordinates3D position) {
        axisX = axisX.getNormalized();
        axisZ = axisZ.getNormalized();
        IVector3D axisY = axisZ.cross(axisX).getNormalized();
        // Same frame as createFromAxisXZ with position in the translation column, so the origin
        // maps to position.
        return create4x3(
                axisX.getX(), axisY.getX(), axisZ.getX(), position.getX(),
                axisX.getY(), axisY.getY(), axisZ.getY(), position.getY(),
                axisX.getZ(), axisY.getZ(), axisZ.getZ(), position.getZ()
        );
    }
}
