/*
 * Represents a 3D affine transformation whose matrix has only a diagonal scale (sx, sy, sz) and a
 * translation column (tx, ty, tz), so a point maps to (sx*x+tx, sy*y+ty, sz*z+tz) and a vector is
 * only scaled. Composition uses double dispatch: mult asks the other transformation for
 * specialMultLeft(this), and multLeft asks for specialMultRight(this). When the other returns
 * null, the product is computed from its 12 matrix entries, or from all 16 when it is projective.
 * The six doubles are final and getCopy returns this. The static factories take the parts in two
 * orders: scale-then-translate stores the translation as given, and translate-then-scale stores it
 * multiplied by the scale.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.math.MathUtil;
import de.torrino.util.EnumBitMask;

import java.util.Collections;
import java.util.List;

/**
 * Scale + translation class
 */
public class ScaleAndTranslate3D extends AbstractBasicTransformation3D {
	private static final long serialVersionUID = -8678439425570039198L;
	/**
	 * Shared masks returned by getType, so each call reuses one of these instead of building a new
	 * mask.
	 */
	static final EnumBitMask<TransformFlags> FLAGS_BOTH = EnumBitMask.combine(TransformFlags.Translation, TransformFlags.Scaling);
	static final EnumBitMask<TransformFlags> FLAGS_ONLY_SCALE = EnumBitMask.toMask(TransformFlags.Scaling);
	static final EnumBitMask<TransformFlags> FLAGS_ONLY_TRANSLATE = EnumBitMask.toMask(TransformFlags.Translation);

	/**
	 * Diagonal of the upper 3x3 block; a zero on any axis makes the transformation non-invertible,
	 * as isInvertable, getInverse and decompose test.
	 */
	private final double sx, sy, sz;
	/**
	 * Fourth matrix column; it is added to points but never to vectors, which every mult, multH
	 * and transform overload below relies on.
	 */
	private final double tx, ty, tz;

	/**
	 * Values are stored as given, with the translation applied after the scale: x maps to _x*x +
	 * _tx. Use fromTranslateAndScale when the translation should pass through the scale.
	 */
	public ScaleAndTranslate3D(double _x, double _y, double _z, double _tx, double _ty, double _tz) {
		sx = _x;
		sy = _y;
		sz = _z;
		tx = _tx;
		ty = _ty;
		tz = _tz;
	}

	public double getScaleX() {
		return sx;
	}

	public double getScaleY() {
		return sy;
	}

	public double getScaleZ() {
		return sz;
	}

	@NotNull
	public IVector3D getScale() {
		// The returned view reads this instance's fields on each call; since they are final its
		// values never change.
		return new IVector3D.Base() {
			private static final long serialVersionUID = -6703751790357459809L;

			@Override
			public double getX() {
				return sx;
			}

			@Override
			public double getY() {
				return sy;
			}

			@Override
			public double getZ() {
				return sz;
			}
		};
	}

	public double getTranslateX() {
		return tx;
	}

	public double getTranslateY() {
		return ty;
	}

	public double getTranslateZ() {
		return tz;
	}

	@NotNull
	public IVector3D getTranslate() {
		return new IVector3D.Base() {
			private static final long serialVersionUID = -6177456380925946357L;

			@Override
			public double getX() {
				return tx;
			}

			@Override
			public double getY() {
				return ty;
			}

			@Override
			public double getZ() {
				return tz;
			}
		};
	}

	/**
	 * These sixteen getters expose the full 4x4 matrix: diagonal sx, sy, sz, 1, the W column
	 * holding tx, ty, tz, everything else zero. Generic code in other transformations multiplies
	 * through them.
	 */
	@Override
	public double getXX() {
		return sx;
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
		return tx;
	}

	@Override
	public double getYX() {
		return 0;
	}

	@Override
	public double getYY() {
		return sy;
	}

	@Override
	public double getYZ() {
		return 0;
	}

	@Override
	public double getYW() {
		return ty;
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
		return sz;
	}

	@Override
	public double getZW() {
		return tz;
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

	@Override
	@NotNull
	public IVector3D mult(@NotNull IVector3D vector) {
		// A vector has implied w = 0, so the translation is left out and only per-axis scaling
		// applies.
		return IVector3D.view(sx * vector.getX(), sy * vector.getY(), sz * vector.getZ());
	}

	@Override
	@NotNull
	public IPoint3D mult(@NotNull IPoint3D point) {
		// Example: scale (2,3,4), translation (1,0,-1) and point (1,1,1) give (3,3,3).
		return IPoint3D.view(sx * point.getX() + tx, sy * point.getY() + ty, sz * point.getZ() + tz);
	}

	@Override
	@NotNull
	public IVector3D mult(@NotNull IVector2D vector) {
		// The 2D vector is taken with z = 0, so the result's z is 0.
		return IVector3D.view(sx * vector.getX(), sy * vector.getY(), 0);
	}

	@Override
	@NotNull
	public IPoint3D mult(@NotNull IPoint2D point) {
		// The 2D point is taken with z = 0, so its z becomes tz alone.
		return IPoint3D.view(sx * point.getX() + tx, sy * point.getY() + ty, tz);
	}

	@Override
	@NotNull
	public Transformation3D mult(@Nullable Transformation3D other) {
		// A null argument acts as the identity, so the product is this instance unchanged.
		if (other == null) {
			return this;
		}
		//inline (this * other) <==> ( other.specialMultLeft(this) )
		final Transformation3D special = other.specialMultLeft(this);
		return special != null ? special : other.isProjective() ?
				mult(other.getXX(), other.getXY(), other.getXZ(), other.getXW(),
						other.getYX(), other.getYY(), other.getYZ(), other.getYW(),
						other.getZX(), other.getZY(), other.getZZ(), other.getZW(),
						other.getWX(), other.getWY(), other.getWZ(), other.getWW())
				: mult(other.getXX(), other.getXY(), other.getXZ(), other.getXW(),
				other.getYX(), other.getYY(), other.getYZ(), other.getYW(),
				other.getZX(), other.getZY(), other.getZZ(), other.getZW());

	}

	@Override
	@NotNull
	public Transformation3D specialMultRight(@NotNull Translation3D translation) {
		// In this*translation the translation applies first, so it passes through the scale: sx =
		// 2, tx = 5 and deltaX = 1 give tx 7.
		return Transformation3D.createScaleAndTranslate(sx, sy, sz,
				sx * translation.getDeltaX() + tx, sy * translation.getDeltaY() + ty, sz * translation.getDeltaZ() + tz);
	}

	@Override
	@NotNull
	public Transformation3D specialMultLeft(@NotNull Translation3D translation) {
		// In translation*this the translation applies last, so its deltas are simply added to tx,
		// ty, tz.
		return Transformation3D.createScaleAndTranslate(sx, sy, sz,
				translation.getDeltaX() + tx, translation.getDeltaY() + ty, translation.getDeltaZ() + tz);
	}

	@Override
	@NotNull
	public Transformation3D specialMultRight(@NotNull Scaling3D scaling) {
		// In this*scaling the scaling applies first and only multiplies the scale factors; the
		// translation stays as it is.
		return Transformation3D.createScaleAndTranslate(sx * scaling.getScaleX(), sy * scaling.getScaleY(), sz * scaling.getScaleZ(), tx, ty, tz);
	}

	@Override
	@NotNull
	public Transformation3D specialMultLeft(@NotNull Scaling3D scaling) {
		// In scaling*this the scaling applies last, so it also scales the translation.
		final double scaleX = scaling.getScaleX();
		final double scaleY = scaling.getScaleY();
		final double scaleZ = scaling.getScaleZ();
		return Transformation3D.createScaleAndTranslate(sx * scaleX, sy * scaleY, sz * scaleZ, tx * scaleX, ty * scaleY, tz * scaleZ);
	}

	@Override
	@NotNull
	public Transformation3D specialMultRight(@NotNull ScaleAndTranslate3D other) {
		// this*other applies other first. One-axis example: this x→2x+1 and other x→3x+5 give
		// 2(3x+5)+1 = 6x+11, so scale 6 and translation 11.
		return Transformation3D.createScaleAndTranslate(sx * other.sx, sy * other.sy, sz * other.sz,
				sx * other.tx + tx, sy * other.ty + ty, sz * other.tz + tz);
	}

	@Override
	@NotNull
	public Transformation3D specialMultLeft(@NotNull ScaleAndTranslate3D other) {
		// other*this is exactly other's right product with this.
		return other.specialMultRight(this);
	}

	@Override
	@NotNull
	public Transformation3D specialMultRight(@NotNull Matrix3X3 matrix) {
		// A Matrix3X3 has no translation, so the 9-entry mult keeps this translation column.
		return mult(matrix.getXX(), matrix.getXY(), matrix.getXZ(),
				matrix.getYX(), matrix.getYY(), matrix.getYZ(),
				matrix.getZX(), matrix.getZY(), matrix.getZZ());
	}

	@Override
	@NotNull
	public Transformation3D specialMultLeft(@NotNull Matrix3X3 matrix) {
		// matrix*this, computed by the 9-entry multLeft.
		return multLeft(matrix.getXX(), matrix.getXY(), matrix.getXZ(),
				matrix.getYX(), matrix.getYY(), matrix.getYZ(),
				matrix.getZX(), matrix.getZY(), matrix.getZZ());
	}

	@Override
	@NotNull
	public Transformation3D specialMultRight(@NotNull Matrix4X3 matrix) {
		return mult(matrix.getXX(), matrix.getXY(), matrix.getXZ(), matrix.getXW(),
				matrix.getYX(), matrix.getYY(), matrix.getYZ(), matrix.getYW(),
				matrix.getZX(), matrix.getZY(), matrix.getZZ(), matrix.getZW());
	}

	@Override
	@NotNull
	public Transformation3D specialMultLeft(@NotNull Matrix4X3 matrix) {
		return multLeft(matrix.getXX(), matrix.getXY(), matrix.getXZ(), matrix.getXW(),
				matrix.getYX(), matrix.getYY(), matrix.getYZ(), matrix.getYW(),
				matrix.getZX(), matrix.getZY(), matrix.getZZ(), matrix.getZW());
	}

	@Override
	public void transform(@NotNull HomCoords3D coords) {
		// The translation is weighted by w, so for w = 0 (a direction) it drops out. w itself is
		// left unchanged because the bottom row is 0,0,0,1.
		double w = coords.w;
		coords.x = sx * coords.x + tx * w;
		coords.y = sy * coords.y + ty * w;
		coords.z = sz * coords.z + tz * w;
	}

	@Override
	@NotNull
	public IHomCoords3D mult(@NotNull IHomCoords3D coords) {
		// Same rule as transform(HomCoords3D), but the input is left unchanged and a new immutable
		// result is returned.
		double w = coords.getW();
		return new ImmutableHomCoords3D(sx * coords.getX() + tx * w, sy * coords.getY() + ty * w, sz * coords.getZ() + tz * w, w);
	}

	@Override
	@NotNull
	public Matrix4X4 mult(@Nullable Matrix4X4 matrix) {
		// Null stands for the identity, so the result is this transformation written out as a full
		// 4x4 matrix.
		if (matrix == null) {
			return new Matrix4X4(this);
		} else {
			final double xx = matrix.getXX();
			final double yx = matrix.getYX();
			final double zx = matrix.getZX();
			final double wx = matrix.getWX();
			final double xy = matrix.getXY();
			final double yy = matrix.getYY();
			final double zy = matrix.getZY();
			final double wy = matrix.getWY();
			final double xz = matrix.getXZ();
			final double yz = matrix.getYZ();
			final double zz = matrix.getZZ();
			final double wz = matrix.getWZ();
			final double xw = matrix.getXW();
			final double yw = matrix.getYW();
			final double zw = matrix.getZW();
			final double ww = matrix.getWW();
			// Row i of the product is s_i times row i of matrix plus t_i times matrix's bottom
			// row. That bottom row is copied unchanged because this one is 0,0,0,1.
			return new Matrix4X4(sx * xx + tx * wx,
					sx * xy + tx * wy,
					sx * xz + tx * wz,
					sx * xw + tx * ww,
					sy * yx + ty * wx,
					sy * yy + ty * wy,
					sy * yz + ty * wz,
					sy * yw + ty * ww,
					sz * zx + tz * wx,
					sz * zy + tz * wy,
					sz * zz + tz * wz,
					sz * zw + tz * ww,
					wx, wy, wz, ww);
		}
	}

	@Override
	public void transform(@NotNull Vector3D vector) {
		// Scales in place; vectors take no translation.
		vector.x *= sx;
		vector.y *= sy;
		vector.z *= sz;
	}

	@Override
	public void transform(@NotNull Point3D point) {
		point.x = sx * point.x + tx;
		point.y = sy * point.y + ty;
		point.z = sz * point.z + tz;
	}

	@Override
	public double getDeterminant() {
		// The upper block is diagonal and the bottom row is 0,0,0,1, so the determinant is the
		// product of the scales; translation has no effect on it.
		return sx * sy * sz;
	}

	@Nullable
	@Override
	public Transformation3D getInverse() {
		// Exact comparison: only a scale of exactly zero counts, and a tiny nonzero scale still
		// yields an inverse with very large factors.
		if (sx == 0 || sy == 0 || sz == 0) {
			return null; // not invertible
		}
		// Undoes the translation, then the scale. Example with sx = 2 and tx = 4: the inverse has
		// sx 0.5 and tx 0.5*(-4) = -2, and 0.5(2x+4)-2 = x.
		return fromTranslateAndScale(-tx, -ty, -tz, 1. / sx, 1. / sy, 1. / sz);
	}

	@NotNull
	@Override
	public Transformation3D getTransposed() {
		// Transposing moves the translation into the bottom row, so the result is built by the
		// general 16-entry factory and not as this class.
		return Transformation3D.create(
				sx, 0, 0, 0,
				0, sy, 0, 0,
				0, 0, sz, 0,
				tx, ty, tz, 1);
	}

	@Override
	public boolean isIdentity() {
		// Exact comparisons, so values off only by rounding are not the identity.
		return sx == 1 && sy == 1 && sz == 1 && tx == 0 && ty == 0 && tz == 0;
	}

	@Override
	public boolean isSane() {
		// All six stored values must pass MathUtil.isSane.
		return MathUtil.isSane(sx) && MathUtil.isSane(sy) && MathUtil.isSane(sz) &&
				MathUtil.isSane(tx) && MathUtil.isSane(ty) && MathUtil.isSane(tz);
	}

	@Override
	@NotNull
	public Transformation3D mult(double _xx, double _xy, double _xz,
								 double _yx, double _yy, double _yz,
								 double _zx, double _zy, double _zz) {
		// Computes this*M for an M without translation: each row of M is scaled by its axis
		// factor, and the translation column is this one's own.
		return Transformation3D.create4x3(sx * _xx, sx * _xy, sx * _xz, tx,
				sy * _yx, sy * _yy, sy * _yz, ty,
				sz * _zx, sz * _zy, sz * _zz, tz);
	}

	@Override
	@NotNull
	public Transformation3D mult(double _xx, double _xy, double _xz, double _xw,
								 double _yx, double _yy, double _yz, double _yw,
								 double _zx, double _zy, double _zz, double _zw) {
		// M's translation column is scaled by the axis factor, then this translation is added: sx
		// = 2, tx = 1 and _xw = 3 give 7.
		return Transformation3D.create4x3(sx * _xx, sx * _xy, sx * _xz, sx * _xw + tx,
				sy * _yx, sy * _yy, sy * _yz, sy * _yw + ty,
				sz * _zx, sz * _zy, sz * _zz, sz * _zw + tz);
	}

	@Override
	@NotNull
	public Transformation3D mult(double _xx, double _xy, double _xz, double _xw,
								 double _yx, double _yy, double _yz, double _yw,
								 double _zx, double _zy, double _zz, double _zw,
								 double _wx, double _wy, double _wz, double _ww) {
		// Same row rule, with M's bottom row folded in through t_i as in mult(Matrix4X4); the
		// bottom row is M's own.
		return Transformation3D.create(
				sx * _xx + tx * _wx, sx * _xy + tx * _wy, sx * _xz + tx * _wz, sx * _xw + tx * _ww,
				sy * _yx + ty * _wx, sy * _yy + ty * _wy, sy * _yz + ty * _wz, sy * _yw + ty * _ww,
				sz * _zx + tz * _wx, sz * _zy + tz * _wy, sz * _zz + tz * _wz, sz * _zw + tz * _ww,
				_wx, _wy, _wz, _ww
		);
	}

	@Override
	@NotNull
	public Transformation3D multLeft(@NotNull Transformation3D other) {
		//inline (other * this) <==> ( other.specialMultRight(this) )
		if (other.isIdentity()) {
			return this;
		} else {
			// Mirrors mult(Transformation3D), asking other for the product other*this. An identity
			// other returns this with no multiplication at all.
			final Transformation3D special = other.specialMultRight(this);
			return special != null ? special : other.isProjective() ?
					multLeft(other.getXX(), other.getXY(), other.getXZ(), other.getXW(),
							other.getYX(), other.getYY(), other.getYZ(), other.getYW(),
							other.getZX(), other.getZY(), other.getZZ(), other.getZW(),
							other.getWX(), other.getWY(), other.getWZ(), other.getWW())
					: multLeft(other.getXX(), other.getXY(), other.getXZ(), other.getXW(),
					other.getYX(), other.getYY(), other.getYZ(), other.getYW(),
					other.getZX(), other.getZY(), other.getZZ(), other.getZW());
		}
	}

	@NotNull
	@Override
	public Transformation3D multLeft(@NotNull Transformation2D other) {
		// The 2D transformation acts only on x and y, so the result's z row is this one's z scale
		// and translation unchanged.
		double _xx = other.getXX();
		double _xy = other.getXY();
		double _xw = other.getXW();
		double _yx = other.getYX();
		double _yy = other.getYY();
		double _yw = other.getYW();
		// In other*this, other's columns are multiplied by this scales, and this translation is
		// mapped through other's linear part before other's own translation is added.
		return Transformation3D.create4x3(
				sx * _xx, sy * _xy, 0, tx * _xx + ty * _xy + _xw,
				sx * _yx, sy * _yy, 0, tx * _yx + ty * _yy + _yw,
				0, 0, sz, tz);
	}

	@Override
	@NotNull
	public Transformation3D multLeft(double _xx, double _xy, double _xz,
									 double _yx, double _yy, double _yz,
									 double _zx, double _zy, double _zz) {
		// M*this: column j of M is scaled by s_j, and the new translation is M applied to (tx, ty,
		// tz).
		return Transformation3D.create4x3(sx * _xx, sy * _xy, sz * _xz, tx * _xx + ty * _xy + tz * _xz,
				sx * _yx, sy * _yy, sz * _yz, tx * _yx + ty * _yy + tz * _yz,
				sx * _zx, sy * _zy, sz * _zz, tx * _zx + ty * _zy + tz * _zz);
	}

	@Override
	@NotNull
	public Transformation3D multLeft(double _xx, double _xy, double _xz, double _xw,
									 double _yx, double _yy, double _yz, double _yw,
									 double _zx, double _zy, double _zz, double _zw) {
		// As the 9-entry multLeft, with M's translation column then added to the new translation.
		return Transformation3D.create4x3(sx * _xx, sy * _xy, sz * _xz, tx * _xx + ty * _xy + tz * _xz + _xw,
				sx * _yx, sy * _yy, sz * _yz, tx * _yx + ty * _yy + tz * _yz + _yw,
				sx * _zx, sy * _zy, sz * _zz, tx * _zx + ty * _zy + tz * _zz + _zw);
	}

	@Override
	@NotNull
	public Transformation3D multLeft(double _xx, double _xy, double _xz, double _xw,
									 double _yx, double _yy, double _yz, double _yw,
									 double _zx, double _zy, double _zz, double _zw,
									 double _wx, double _wy, double _wz, double _ww) {
		// With a full M the bottom row is also scaled and picks up t, so the result can be
		// projective.
		return Transformation3D.create(
				sx * _xx, sy * _xy, sz * _xz, tx * _xx + ty * _xy + tz * _xz + _xw,
				sx * _yx, sy * _yy, sz * _yz, tx * _yx + ty * _yy + tz * _yz + _yw,
				sx * _zx, sy * _zy, sz * _zz, tx * _zx + ty * _zy + tz * _zz + _zw,
				sx * _wx, sy * _wy, sz * _wz, tx * _wx + ty * _wy + tz * _wz + _ww
		);
	}

	@Override
	@NotNull
	public IHomCoords3D mult(@NotNull IHomCoords2D coords) {
		double w = coords.getW();
		// 2D homogeneous coordinates are taken with z = 0, so z becomes tz*w.
		return new ImmutableHomCoords3D(sx * coords.getX() + tx * w, sy * coords.getY() + ty * w, tz * w, w);
	}

	@Override
	@NotNull
	public IHomCoords3D multH(@NotNull IPoint3D point) {
		// A point has implied w = 1, so the full translation is added and w stays 1.
		return new ImmutableHomCoords3D(
				sx * point.getX() + tx,
				sy * point.getY() + ty,
				sz * point.getZ() + tz,
				1);
	}

	@Override
	@NotNull
	public IHomCoords3D multH(@NotNull IVector3D vector) {
		// A vector has w = 0, so no translation and the result's w is 0.
		return new ImmutableHomCoords3D(
				sx * vector.getX(),
				sy * vector.getY(),
				sz * vector.getZ(),
				0);
	}

	@Override
	@NotNull
	public Point3D multPoint(double _x, double _y) {
		// Taken with z = 0, so z is tz.
		return new Point3D(sx * _x + tx, sy * _y + ty, tz);
	}

	@Override
	@NotNull
	public HomCoords3D multPointH(double _x, double _y) {
		return new HomCoords3D(sx * _x + tx, sy * _y + ty, tz, 1);
	}

	@Override
	@NotNull
	public Point3D multPoint(double _x, double _y, double _z) {
		return new Point3D(sx * _x + tx, sy * _y + ty, sz * _z + tz);
	}

	@Override
	@NotNull
	public HomCoords3D multPointH(double _x, double _y, double _z) {
		return new HomCoords3D(sx * _x + tx, sy * _y + ty, sz * _z + tz, 1);
	}

	@Override
	@NotNull
	public Vector3D multVector(double _x, double _y) {
		// Taken with z = 0, and vectors take no translation, so z stays 0.
		return new Vector3D(sx * _x, sy * _y, 0);
	}

	@Override
	@NotNull
	public HomCoords3D multVectorH(double _x, double _y) {
		return new HomCoords3D(sx * _x, sy * _y, 0, 0);
	}

	@Override
	@NotNull
	public Vector3D multVector(double _x, double _y, double _z) {
		return new Vector3D(sx * _x, sy * _y, sz * _z);
	}

	@Override
	@NotNull
	public HomCoords3D multVectorH(double _x, double _y, double _z) {
		return new HomCoords3D(sx * _x, sy * _y, sz * _z, 0);
	}

	@Override
	public boolean isProjective() {
		// The bottom row is always 0,0,0,1.
		return false;
	}

	@Override
	public boolean hasTranslation() {
		// Exact test against zero on each axis.
		return tx != 0 || ty != 0 || tz != 0;
	}

	@NotNull
	@Override
	public Transformation3D getCopy() {
		// class immutable -> this
		return this;
	}

	@Override
	public boolean isInvertable() {
		// Same exact-zero test as getInverse.
		return sx != 0 && sy != 0 && sz != 0;
	}

	@NotNull
	@Override
	public Transformation3D around(double _x, double _y, double _z) {
		// Keeps the point (_x, _y, _z) fixed, as translate(p) * this * translate(-p). Example: sx
		// = 2, tx = 0 and _x = 3 give tx 3-6 = -3, and 3 maps to 2*3-3 = 3.
		return new ScaleAndTranslate3D(
				sx, sy, sz,
				_x - sx * _x + tx,
				_y - sy * _y + ty,
				_z - sz * _z + tz);
	}

	@Nullable
	@Override
	public List<OrderedPair<TransformFlags, Transformation3D>> decompose() {
		// A zero scale on any axis gives null, not a list.
		if (!isInvertable()) {
			// not invertible -> no decomposition
			return null;
		}
		// Unit scale leaves only a translation, or an empty list for the identity.
		if (sx == 1 && sy == 1 && sz == 1) {
			// We are only translate -> we can always decompose
			if(tx == 0 && ty == 0 && tz == 0) {
				// Identity -> nothing to decompose
				return Collections.emptyList();
			} else {
				return Collections.singletonList(OrderedPair.create(TransformFlags.Translation, new Translation3D(tx, ty, tz)));
			}
		} else if (tx == 0 && ty == 0 && tz == 0) {
			// We are only scale -> we can always decompose
			return Collections.singletonList(OrderedPair.create(TransformFlags.Scaling, new Scaling3D(sx, sy, sz)));
		}
		// Both parts are present: the translation pair comes first, then the scaling pair.
		return Types.asList(OrderedPair.create(TransformFlags.Translation, new Translation3D(tx, ty, tz)),
				OrderedPair.create(TransformFlags.Scaling, new Scaling3D(sx, sy, sz)));
	}

	@Nullable
	@Override
	public EnumBitMask<TransformFlags> getType() {
		// Uses the same case split as decompose and simplify; unit scale with zero translation
		// gives TransformFlags.NONE.
		if (sx == 1 && sy == 1 && sz == 1) {
			return tx == 0 && ty == 0 && tz == 0 ? TransformFlags.NONE : FLAGS_ONLY_TRANSLATE;
		}
		return tx == 0 && ty == 0 && tz == 0 ? FLAGS_ONLY_SCALE : FLAGS_BOTH;
	}

	@Override
	@NotNull
	public Transformation3D simplify() {
		// Returns the narrowest form: the shared IDENTITY, a pure translation, a pure scaling, or
		// this instance.
		return sx == 1 && sy == 1 && sz == 1 ? (tx == 0 && ty == 0 && tz == 0 ? IDENTITY :
				Transformation3D.createTranslation(tx, ty, tz)
		) : (tx == 0 && ty == 0 && tz == 0 ? Transformation3D.createScaling(sx, sy, sz) : this);
	}

	@NotNull
	public static ScaleAndTranslate3D fromScaleAndTranslate(double _sx, double _sy, double _sz, double _tx, double _ty, double _tz) {
		// The scale applies first, so the translation is stored as given.
		return new ScaleAndTranslate3D(_sx, _sy, _sz, _tx, _ty, _tz);
	}

	@NotNull
	public static ScaleAndTranslate3D fromScaleAndTranslate(@NotNull Coordinates3D scale, @NotNull Coordinates3D translate) {
		return fromScaleAndTranslate(scale.getX(), scale.getY(), scale.getZ(), translate.getX(), translate.getY(), translate.getZ());
	}

	@NotNull
	public static ScaleAndTranslate3D fromScaleAndTranslate(@NotNull Scaling3D scale, @NotNull Translation3D translate) {
		return fromScaleAndTranslate(scale.getScaleX(), scale.getScaleY(), scale.getScaleZ(), translate.getDeltaX(), translate.getDeltaY(), translate.getDeltaZ());
	}

	@NotNull
	public static ScaleAndTranslate3D fromTranslateAndScale(double _tx, double _ty, double _tz, double _sx, double _sy, double _sz) {
		// The translation applies before the scale, so the stored translation is s*t: t = 4 and s
		// = 0.5 store tx = 2.
		return new ScaleAndTranslate3D(_sx, _sy, _sz, _sx * _tx, _sy * _ty, _sz * _tz);
	}

	@NotNull
	public static ScaleAndTranslate3D fromTranslateAndScale(@NotNull Coordinates3D translate, @NotNull Coordinates3D scale) {
		return fromTranslateAndScale(translate.getX(), translate.getY(), translate.getZ(), scale.getX(), scale.getY(), scale.getZ());
	}

	@NotNull
	public static ScaleAndTranslate3D fromTranslateAndScale(@NotNull Translation3D translate, @NotNull Scaling3D scale) {
		return fromTranslateAndScale(translate.getDeltaX(), translate.getDeltaY(), translate.getDeltaZ(), scale.getScaleX(), scale.getScaleY(), scale.getScaleZ());
	}
}
