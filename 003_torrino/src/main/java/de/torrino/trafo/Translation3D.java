/*
 * Represents a pure 3D translation as a 4x4 matrix whose linear part is the identity, whose W
 * column holds the offset (dx, dy, dz) and whose W row is (0, 0, 0, 1). Points and homogeneous
 * coordinates are shifted by the offset, and vectors pass through unchanged. mult(x) composes this
 * * x, so x is applied first, and multLeft(l) composes l * this. Both return early for identity,
 * translation and scaling operands, and otherwise build a Matrix4X3 for affine results or a
 * Matrix4X4 for projective ones. The offset fields are final, so getCopy and the delta view hand
 * back the existing objects.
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
 * a 3D translation transformation
 */
public class Translation3D extends AbstractBasicTransformation3D
{
    private static final long serialVersionUID = -305692099164684161L;
    
    /**
     * Holds only the Translation flag; getType returns it for every non-identity instance.
     */
    public static final EnumBitMask<TransformFlags> TYPE = EnumBitMask.toMask(TransformFlags.Translation);
    
    private final double dx;
    private final double dy;
    private final double dz;
    
    /**
     * Live view over the three final offset fields; since they never change, its getCopy can
     * return the same view object.
     */
    private final IVector3D delta = new IVector3D()
    {
        @Override
        public double getZ()
        {
            return dz;
        }
        
        @Override
        public double getX()
        {
            return dx;
        }
        
        @Override
        public double getY()
        {
            return dy;
        }
        
        @NotNull
        @Override
        public IVector3D getCopy()
        {
            return this;
        }
    };
    
    /**
     * Takes any values without checks, NaN and infinities included; isSane is the place that
     * reports those.
     */
    public Translation3D(final double dx, final double dy, final double dz)
    {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
    
    /**
     * Reads the three coordinates once, so later changes to offset do not affect this translation.
     */
    public Translation3D(@NotNull final Coordinates3D offset)
    {
        this(offset.getX(), offset.getY(), offset.getZ());
    }
    
    
    @Override
    @NotNull
    public Transformation3D getCopy()
    {
        return this;
    }
    
    /**
     * Get the translation vector.
     * 
     * @return the translation vector of this transformation
     */
    @NotNull
    public IVector3D getDelta()
    {
        return delta;
    }
    
    
    /**
     * Get the dx
     * 
     * @return Returns the dx.
     */
    public double getDeltaX()
    {
        return dx;
    }
    
    /**
     * Get the dy
     * 
     * @return Returns the dy.
     */
    public double getDeltaY()
    {
        return dy;
    }
    
    /**
     * Get the dz
     * 
     * @return Returns the dz.
     */
    public double getDeltaZ()
    {
        return dz;
    }
    
    /**
     * The matrix getters below form the identity except for XW, YW and ZW, which return the
     * offset, and the W row, which is (0, 0, 0, 1).
     */
    @Override
    public double getXX()
    {
        return 1;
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
        return dx;
    }
    
    @Override
    public double getYX()
    {
        return 0;
    }
    
    @Override
    public double getYY()
    {
        return 1;
    }
    
    @Override
    public double getYZ()
    {
        return 0;
    }
    
    @Override
    public double getYW()
    {
        return dy;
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
        return 1;
    }
    
    @Override
    public double getZW()
    {
        return dz;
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
        return 1;
    }
    
    @Override
    @NotNull
    public IVector3D mult(@NotNull final IVector3D _v)
    {
        // A vector has w = 0, so the offset does not apply; the caller's own instance is returned,
        // not a copy.
        return _v;
    }
    
    @Override
    @NotNull
    public IPoint3D mult(@NotNull final IPoint3D _p)
    {
        // Points carry w = 1, so the full offset is added.
        return _p.plus(dx, dy, dz);
    }
    
    @Override
    @NotNull
    public IVector3D mult(@NotNull final IVector2D _v)
    {
        // A 2D vector is lifted with z = 0 and gets no offset.
        return new ImmutableVector3D(_v.getX(), _v.getY(), 0);
    }
    
    @Override
    @NotNull
    public IPoint3D mult(@NotNull final IPoint2D _p)
    {
        // A 2D point is taken at z = 0, so its z becomes dz; for example (1, 2) with offset (10,
        // 20, 30) gives (11, 22, 30).
        return new ImmutablePoint3D(_p.getX() + dx, _p.getY() + dy, dz);
    }
    
    /**
     * Composes this * _t, so _t is applied first and the offset second. For a non-projective _t,
     * whose W row is (0, 0, 0, 1), only its W column changes, by adding the offset. A null
     * or identity _t yields this.
     */
    @Override
    @NotNull
    public Transformation3D mult(@Nullable final Transformation3D _t)
    {
        if (_t == null || _t.isIdentity())
        {
            return this;
        }
        if (_t instanceof Translation3D)
        {
            final Translation3D tr = (Translation3D)_t;
            // Two translations add their offsets in either order.
            return Transformation3D.createTranslation(dx + tr.dx, dy + tr.dy, dz + tr.dz);
        }
        else if (_t instanceof Scaling3D)
        {
            // The scaling is passed first and this second, in the same order as this * _t.
            return Transformation3D.createScaleAndTranslate((Scaling3D)_t, this);
        }
        else if (_t.isProjective())
        {
            // The 16-value mult adds each offset component times _t's W row to the matching row.
            return mult(_t.getXX(), _t.getXY(), _t.getXZ(), _t.getXW(),//
                    _t.getYX(), _t.getYY(), _t.getYZ(), _t.getYW(),//
                    _t.getZX(), _t.getZY(), _t.getZZ(), _t.getZW(),//
                    _t.getWX(), _t.getWY(), _t.getWZ(), _t.getWW());
        }
        // Example: _t with W column (1, 0, 0) and offset (2, 3, 4) gives W column (3, 3, 4).
        return new Matrix4X3(//
            _t.getXX(), _t.getXY(), _t.getXZ(), _t.getXW() + dx,//
            _t.getYX(), _t.getYY(), _t.getYZ(), _t.getYW() + dy,//
            _t.getZX(), _t.getZY(), _t.getZZ(), _t.getZW() + dz);
    }
    
    @Override
    public void transform(@NotNull final HomCoords3D _hc)
    {
        // Adds w times the offset in place; w = 0 leaves the coordinates unchanged, and w = 2 adds
        // 2 * offset, which is again the plain offset once divided by w.
        final double w = _hc.w;
        _hc.x += w * dx;
        _hc.y += w * dy;
        _hc.z += w * dz;
    }
    
    @Override
    @NotNull
    public IHomCoords3D mult(@NotNull final IHomCoords3D _hc)
    {
        // Same arithmetic as the in-place transform, but the result is a new object and _hc is
        // untouched.
        final double w = _hc.getW();
        return new ImmutableHomCoords3D(_hc.getX() + w * dx, _hc.getY() + w * dy, _hc.getZ()
                + w * dz, w);
    }
    
    @Override
    @NotNull
    public Matrix4X4 mult(@Nullable final Matrix4X4 _m)
    {
        // A null matrix is treated as the identity, so the product is this translation as a
        // Matrix4X4.
        if (_m == null)
        {
            return new Matrix4X4(this);
        }
        // In T * M, each of the first three rows gains its offset component times M's W row; the W
        // row itself is copied unchanged.
        final double wx = _m.getWX();
        final double wy = _m.getWY();
        final double wz = _m.getWZ();
        final double ww = _m.getWW();
        return new Matrix4X4(
            //
            _m.getXX() + dx * wx, _m.getXY() + dx * wy, _m.getXZ() + dx * wz, _m.getXW() + dx * ww,
            //
            _m.getYX() + dy * wx, _m.getYY() + dy * wy, _m.getYZ() + dy * wz, _m.getYW() + dy * ww,
            //
            _m.getZX() + dz * wx, _m.getZY() + dz * wy, _m.getZZ() + dz * wz, _m.getZW() + dz * ww, //
            wx, wy, wz, ww);
    }
    
    @Override
    public void transform(@NotNull final Vector3D _v)
    {
        // does nothing -> translation does not affect vectors
    }
    
    @Override
    public void transform(@NotNull final Point3D _p)
    {
        _p.x += dx;
        _p.y += dy;
        _p.z += dz;
    }
    
    @Override
    public double getDeterminant()
    {
        // Unit diagonal with zeros below it makes the determinant 1 for any offset.
        return 1;
    }
    
    @Override
    public boolean isProjective()
    {
        return false;
    }
    
    @Override
    @Nullable
    public Transformation3D getInverse()
    {
        // Negating the offset undoes it; the result is never null here.
        return new Translation3D(-dx, -dy, -dz);
    }
    
    @Override
    @NotNull
    public Transformation3D getTransposed()
    {
        // Transposing moves the offset into the W row, so the result is built as a Projection3D
        // from the offset and 1.
        return isIdentity() ? IDENTITY : new Projection3D(dx, dy, dz, 1);
    }
    
    @Override
    public boolean isIdentity()
    {
        // Exact comparison: -0.0 counts as zero, but any nonzero offset, however tiny, is not the
        // identity.
        return dx == 0 && dy == 0 && dz == 0;
    }
    
    @Override
    public boolean isSane()
    {
        // Each offset component must pass the sanity check.
        return MathUtil.isSane(dx) && MathUtil.isSane(dy) && MathUtil.isSane(dz);
    }
    
    @Override
    public IVector3D mult(@NotNull final IVector2D _v, final double _z)
    {
        // _z is kept as given, since vectors ignore the offset.
        return new ImmutableVector3D(_v, _z);
    }
    
    @Override
    @NotNull
    public IPoint3D mult(@NotNull final IPoint2D _p, final double _z)
    {
        // The explicit _z replaces the implied 0, and dz is added to it.
        return new ImmutablePoint3D(_p.getX() + dx, _p.getY() + dy, _z + dz);
    }
    
    @Override
    @NotNull
    public Vector3D mult(@NotNull final Vector3D _v)
    {
        // Unlike the IVector3D overload, this returns a fresh copy.
        return new Vector3D(_v);
    }
    
    @Override
    @NotNull
    public Vector3D mult(@NotNull final Vector2D _v)
    {
        // The 2D vector is copied into a new Vector3D with no offset added.
        return new Vector3D(_v);
    }
    
    @Override
    @NotNull
    public Point3D mult(@NotNull final Point3D _v)
    {
        // New point; _v itself is not modified.
        return new Point3D(_v.x + dx, _v.y + dy, _v.z + dz);
    }
    
    @Override
    @NotNull
    public Point3D mult(@NotNull final Point2D _v)
    {
        // z starts at 0, so it ends at dz.
        return new Point3D(_v.x + dx, _v.y + dy, dz);
    }
    
    @Override
    @NotNull
    public Transformation3D mult(
        final double _xx, final double _xy, final double _xz,//
        final double _yx, final double _yy, final double _yz,//
        final double _zx, final double _zy, final double _zz)
    {
        // With a linear-only right operand, the product keeps that linear part and uses the plain
        // offset as its W column.
        return new Matrix4X3(_xx, _xy, _xz, dx, _yx, _yy, _yz, dy, _zx, _zy, _zz, dz);
    }
    
    @Override
    @NotNull
    public Transformation3D mult(
        final double _xx, final double _xy, final double _xz, final double _xw,//
        final double _yx, final double _yy, final double _yz, final double _yw,//
        final double _zx, final double _zy, final double _zz, final double _zw)
    {
        // The right operand's W column is shifted by the offset.
        return new Matrix4X3(_xx, _xy, _xz, _xw + dx, _yx, _yy, _yz, _yw + dy, _zx, _zy, _zz, _zw
                + dz);
    }
    
    @Override
    @NotNull
    public Transformation3D mult(
        final double _xx, final double _xy, final double _xz, final double _xw,//
        final double _yx, final double _yy, final double _yz, final double _yw,//
        final double _zx, final double _zy, final double _zz, final double _zw,//
        final double _wx, final double _wy, final double _wz, final double _ww)
    {
        // Same row update as mult(Matrix4X4): rows X, Y and Z gain the offset times the W row.
        return new Matrix4X4(//
            _xx + dx * _wx, _xy + dx * _wy, _xz + dx * _wz, _xw + dx * _ww, //
            _yx + dy * _wx, _yy + dy * _wy, _yz + dy * _wz, _yw + dy * _ww, //
            _zx + dz * _wx, _zy + dz * _wy, _zz + dz * _wz, _zw + dz * _ww, //
            _wx, _wy, _wz, _ww);
    }
    
    @Override
    @NotNull
    public Transformation3D multLeft(@NotNull final Transformation3D _l)
    {
        // multLeft computes _l * this, so this offset is applied before _l.
        if (_l.isIdentity())
        {
            return this;
        }
        if (_l instanceof Translation3D)
        {
            final Translation3D lt = (Translation3D)_l;
            return Transformation3D.createTranslation(dx + lt.dx, dy + lt.dy, dz + lt.dz);
        }
        else if (_l instanceof Scaling3D)
        {
            // Argument order is translation then scaling, in the same order as _l * this.
            return Transformation3D.createTranslateAndScale(this, (Scaling3D)_l);
        }
        else if (_l.isProjective())
        {
            return multLeft(_l.getXX(), _l.getXY(), _l.getXZ(), _l.getXW(),//
                    _l.getYX(), _l.getYY(), _l.getYZ(), _l.getYW(),//
                    _l.getZX(), _l.getZY(), _l.getZZ(), _l.getZW(),//
                    _l.getWX(), _l.getWY(), _l.getWZ(), _l.getWW());
        }
        // Non-projective _l takes the 12-value path, so the result stays affine.
        return multLeft(_l.getXX(), _l.getXY(), _l.getXZ(), _l.getXW(),//
                _l.getYX(), _l.getYY(), _l.getYZ(), _l.getYW(),//
                _l.getZX(), _l.getZY(), _l.getZZ(), _l.getZW());
    }
    
    @Override
    @NotNull
    public Transformation3D multLeft(@NotNull final Transformation2D _l)
    {
        // The 2D transform is embedded with z passed through unchanged: the z row is (0, 0, 1, 0)
        // and the z column entries are 0.
        return multLeft(_l.getXX(), _l.getXY(), 0, _l.getXW(),//
                _l.getYX(), _l.getYY(), 0, _l.getYW(),//
                0, 0, 1, 0);
    }
    
    
    @Override
    @NotNull
    public Transformation3D multLeft(
        final double _xx, final double _xy, final double _xz,//
        final double _yx, final double _yy, final double _yz,//
        final double _zx, final double _zy, final double _zz)
    {
        // In L * T the linear part is L, and the W column is L applied to the offset; for example,
        // L = 2 * identity with offset (1, 2, 3) gives W column (2, 4, 6).
        return new Matrix4X3(_xx, _xy, _xz, _xx * dx + _xy * dy + _xz * dz, //
                _yx, _yy, _yz, _yx * dx + _yy * dy + _yz * dz,//
                _zx, _zy, _zz, _zx * dx + _zy * dy + _zz * dz);
    }
    
    @Override
    @NotNull
    public Transformation3D multLeft(
        final double _xx, final double _xy, final double _xz, final double _xw,//
        final double _yx, final double _yy, final double _yz, final double _yw,//
        final double _zx, final double _zy, final double _zz, final double _zw)
    {
        // As above, plus _l's own W column.
        return new Matrix4X3(_xx, _xy, _xz, _xx * dx + _xy * dy + _xz * dz + _xw, //
                _yx, _yy, _yz, _yx * dx + _yy * dy + _yz * dz + _yw,//
                _zx, _zy, _zz, _zx * dx + _zy * dy + _zz * dz + _zw);
    }
    
    @Override
    @NotNull
    public Transformation3D multLeft(
        final double _xx, final double _xy, final double _xz, final double _xw,//
        final double _yx, final double _yy, final double _yz, final double _yw,//
        final double _zx, final double _zy, final double _zz, final double _zw,//
        final double _wx, final double _wy, final double _wz, final double _ww)
    {
        // The W row also gains the dot product of _l's W row with the offset, so a projective _l
        // keeps its projective row.
        return new Matrix4X4(//
            _xx, _xy, _xz, _xx * dx + _xy * dy + _xz * dz + _xw, //
            _yx, _yy, _yz, _yx * dx + _yy * dy + _yz * dz + _yw, //
            _zx, _zy, _zz, _zx * dx + _zy * dy + _zz * dz + _zw, //
            _wx, _wy, _wz, _wx * dx + _wy * dy + _wz * dz + _ww);
    }
    
    @Override
    @NotNull
    public Point3D multPoint(final double _x, final double _y)
    {
        // The implied z = 0 is shifted to dz.
        return new Point3D(_x + dx, _y + dy, dz);
    }
    
    @Override
    @NotNull
    public Point3D multPoint(final double _x, final double _y, final double _z)
    {
        return new Point3D(_x + dx, _y + dy, _z + dz);
    }
    
    @Override
    @NotNull
    public Vector3D multVector(final double _x, final double _y)
    {
        // Vectors ignore the offset; z is set to 0.
        return new Vector3D(_x, _y, 0);
    }
    
    @Override
    @NotNull
    public Vector3D multVector(final double _x, final double _y, final double _z)
    {
        return new Vector3D(_x, _y, _z);
    }
    
    @Override
    public boolean isInvertable()
    {
        // Every translation can be undone by its negated offset.
        return true;
    }
    
    @Override
    @NotNull
    public Transformation3D around(final double _x, final double _y, final double _z)
    {
        // Conjugating a translation with a move to any point and back leaves it unchanged, so the
        // pivot is ignored.
        return this;
    }
    
    @Override
    @NotNull
    public Transformation3D around(@NotNull final Coordinates3D _p)
    {
        return this;
    }
    
    @Override
    @NotNull
    public List<OrderedPair<TransformFlags, Transformation3D>> decompose()
    {
        // Identity decomposes to nothing; otherwise there is exactly one Translation step holding
        // this instance.
        return isIdentity() ? Collections.<OrderedPair<TransformFlags, Transformation3D>>emptyList()
                : Collections.singletonList(OrderedPair
                    .<TransformFlags, Transformation3D>create(TransformFlags.Translation, this));
    }
    
    /**
     * Returns a bit mask of the flags that characterize this transformation, i.e.,
     * the flags that must be set in the TransformFlag mask for which this transformation is an
     * allowed parameter.
     * 
     * @see TransformFlags
     * @return a bitmask of the type flags for this transformation
     */
    @Override
    @Nullable
    public EnumBitMask<TransformFlags> getType()
    {
        // The identity case reports no flags, so it matches any mask.
        return isIdentity() ? TransformFlags.NONE : TYPE;
    }
    
    
    @Override
    @NotNull
    public Transformation3D simplify()
    {
        // The identity case collapses to the shared IDENTITY constant.
        return isIdentity() ? IDENTITY : this;
    }
}
