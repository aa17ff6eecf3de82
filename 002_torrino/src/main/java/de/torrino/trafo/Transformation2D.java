package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * An affine 2D transformation, i.e. the 3x3 matrix
 * <pre>
 * | xx xy xw |
 * | yx yy yw |
 * |  0  0  1 |
 * </pre>
 * which is applied to column vectors (x, y, w). {@code a.mult(b)} is the product {@code a·b},
 * i.e. {@code b} is applied first.
 */
public interface Transformation2D extends Copyable<Transformation2D> {
  /** The transformation which changes nothing. */
  Transformation2D IDENTITY = new Matrix2X2(1, 0, 0, 1);

  double getXX();

  double getXY();

  double getXW();

  double getYX();

  double getYY();

  double getYW();

  @NotNull
  default IPoint2D mult(@NotNull IPoint2D point) {
    final double x = point.getX();
    final double y = point.getY();
    // A point has w = 1, so the translation column is added.
    return new ImmutablePoint2D(getXX() * x + getXY() * y + getXW(), getYX() * x + getYY() * y + getYW());
  }

  /** Vectors are not translated. */
  @NotNull
  default IVector2D mult(@NotNull IVector2D vector) {
    final double x = vector.getX();
    final double y = vector.getY();
    return new ImmutableVector2D(getXX() * x + getXY() * y, getYX() * x + getYY() * y);
  }

  @NotNull
  default IPoint2D multPoint(double x, double y) {
    return new ImmutablePoint2D(getXX() * x + getXY() * y + getXW(), getYX() * x + getYY() * y + getYW());
  }

  /** @return a new transformed AWT point */
  @NotNull
  default java.awt.geom.Point2D mult(@NotNull java.awt.geom.Point2D point) {
    final double x = point.getX();
    final double y = point.getY();
    return new java.awt.geom.Point2D.Double(getXX() * x + getXY() * y + getXW(), getYX() * x + getYY() * y + getYW());
  }

  @NotNull
  default IHomCoords2D mult(@NotNull IHomCoords2D coords) {
    final double x = coords.getX();
    final double y = coords.getY();
    final double w = coords.getW();
    // The last row is (0, 0, 1), so w passes through unchanged.
    return new ImmutableHomCoords2D(getXX() * x + getXY() * y + getXW() * w, getYX() * x + getYY() * y + getYW() * w, w);
  }

  default void transform(@NotNull Vector2D vector) {
    // Both values are read before either is written, because the new y still needs the old x.
    final double x = vector.x;
    final double y = vector.y;
    vector.x = getXX() * x + getXY() * y;
    vector.y = getYX() * x + getYY() * y;
  }

  default void transform(@NotNull Point2D point) {
    // Both values are read before either is written, because the new y still needs the old x.
    final double x = point.x;
    final double y = point.y;
    point.x = getXX() * x + getXY() * y + getXW();
    point.y = getYX() * x + getYY() * y + getYW();
  }

  default void transform(@NotNull IMutablePoint2D point) {
    final double x = point.getX();
    final double y = point.getY();
    point.setFrom(getXX() * x + getXY() * y + getXW(), getYX() * x + getYY() * y + getYW());
  }

  default void transform(@NotNull java.awt.geom.Point2D point) {
    final double x = point.getX();
    final double y = point.getY();
    point.setLocation(getXX() * x + getXY() * y + getXW(), getYX() * x + getYY() * y + getYW());
  }

  default void transform(@NotNull HomCoords2D coords) {
    final double x = coords.x;
    final double y = coords.y;
    final double w = coords.w;
    // w is left unchanged because the last row is (0, 0, 1).
    coords.x = getXX() * x + getXY() * y + getXW() * w;
    coords.y = getYX() * x + getYY() * y + getYW() * w;
  }

  /** @return {@code this·matrix}, or this as matrix if {@code matrix} is {@code null} */
  @NotNull
  default Matrix3X2 mult(@Nullable Matrix3X2 matrix) {
    if (matrix == null) {
      return new Matrix3X2(this);
    }
    return new Matrix3X2(multiply(this, matrix));
  }

  /**
   * Concatenate transformations.
   * @param trafo transformation applied before this one, {@code null} is handled like the identity
   * @return {@code this·trafo}
   */
  @NotNull
  default Transformation2D mult(@Nullable Transformation2D trafo) {
    // The shortcuts return an operand itself, not a copy.
    if (trafo == null || trafo.isIdentity()) {
      return this;
    }
    if (isIdentity()) {
      return trafo;
    }
    // A special product is used only where the class provides one. A null falls back to the
    // general product, and create chooses the simplest class for it.
    Transformation2D special = null;
    if (trafo instanceof Translation2D) {
      special = specialMultRight((Translation2D)trafo);
    } else if (trafo instanceof Scaling2D) {
      special = specialMultRight((Scaling2D)trafo);
    } else if (trafo instanceof ScaleAndTranslate2D) {
      special = specialMultRight((ScaleAndTranslate2D)trafo);
    } else if (trafo instanceof Matrix2X2) {
      special = specialMultRight((Matrix2X2)trafo);
    }
    return special != null ? special : create(multiply(this, trafo));
  }

  /** @return {@code this·M} with the linear matrix {@code M = [xx xy; yx yy]} */
  @NotNull
  default Transformation2D mult(double xx, double xy, double yx, double yy) {
    return mult(xx, xy, 0, yx, yy, 0);
  }

  /** @return {@code this·M} with the affine matrix {@code M = [xx xy xw; yx yy yw]} */
  @NotNull
  default Transformation2D mult(double xx, double xy, double xw, double yx, double yy, double yw) {
    return create(multiply(this, new double[] { xx, xy, xw, yx, yy, yw }));
  }

  /**
   * Concatenate transformations.
   * @param trafo transformation applied after this one
   * @return {@code trafo·this}
   */
  @NotNull
  default Transformation2D multLeft(@NotNull Transformation2D trafo) {
    if (trafo.isIdentity()) {
      return this;
    }
    if (isIdentity()) {
      return trafo;
    }
    Transformation2D special = null;
    if (trafo instanceof Translation2D) {
      special = specialMultLeft((Translation2D)trafo);
    } else if (trafo instanceof Scaling2D) {
      special = specialMultLeft((Scaling2D)trafo);
    } else if (trafo instanceof ScaleAndTranslate2D) {
      special = specialMultLeft((ScaleAndTranslate2D)trafo);
    } else if (trafo instanceof Matrix2X2) {
      special = specialMultLeft((Matrix2X2)trafo);
    }
    // The order is reversed compared to mult: trafo is the left factor here.
    return special != null ? special : create(multiply(trafo, this));
  }

  /** @return {@code M·this} with the linear matrix {@code M = [xx xy; yx yy]} */
  @NotNull
  default Transformation2D multLeft(double xx, double xy, double yx, double yy) {
    return multLeft(xx, xy, 0, yx, yy, 0);
  }

  /** @return {@code M·this} with the affine matrix {@code M = [xx xy xw; yx yy yw]} */
  @NotNull
  default Transformation2D multLeft(double xx, double xy, double xw, double yx, double yy, double yw) {
    return create(multiply(new double[] { xx, xy, xw, yx, yy, yw }, this));
  }

  /** @return {@code this·translation} if this class has a faster way to compute it, otherwise {@code null} */
  @Nullable
  default Transformation2D specialMultRight(@NotNull Translation2D translation) {
    // By default there is no shortcut, and null makes the caller use the general product.
    return null;
  }

  /** @return {@code translation·this} if this class has a faster way to compute it, otherwise {@code null} */
  @Nullable
  default Transformation2D specialMultLeft(@NotNull Translation2D translation) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultRight(@NotNull Scaling2D scaling) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultLeft(@NotNull Scaling2D scaling) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultRight(@NotNull ScaleAndTranslate2D scaleAndTranslate) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultLeft(@NotNull ScaleAndTranslate2D scaleAndTranslate) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultRight(@NotNull Matrix2X2 matrix) {
    return null;
  }

  @Nullable
  default Transformation2D specialMultLeft(@NotNull Matrix2X2 matrix) {
    return null;
  }

  default double getDeterminant() {
    // Only the linear part counts, because the translation column does not change the determinant.
    return getXX() * getYY() - getXY() * getYX();
  }

  /** @return the inverse transformation, or {@code null} if this transformation is not invertable */
  @Nullable
  default Transformation2D getInverse() {
    final double det = getDeterminant();
    // Only an exactly zero determinant is rejected. Nearly singular matrices give very large
    // elements.
    if (det == 0) {
      return null;
    }
    // The linear part [a b; c d] inverts to [d -b; -c a]/det, and the new translation is -A⁻¹·t.
    // For example, x ↦ 2x + 2 gives xx = 0.5 and xw = -1.
    final double xx = getYY() / det;
    final double xy = -getXY() / det;
    final double yx = -getYX() / det;
    final double yy = getXX() / det;
    final double xw = getXW();
    final double yw = getYW();
    return create3x2(xx, xy, -xx * xw - xy * yw,
                     yx, yy, -yx * xw - yy * yw);
  }

  default boolean hasTranslation() {
    return getXW() != 0 || getYW() != 0;
  }

  default boolean isIdentity() {
    // Exact comparison, so rounding error alone makes a matrix count as not the identity.
    return getXX() == 1 && getXY() == 0 && getXW() == 0 && getYX() == 0 && getYY() == 1 && getYW() == 0;
  }

  default boolean isInvertable() {
    return getDeterminant() != 0;
  }

  @NotNull
  default AffineTransform toAffineTransform() {
    // AffineTransform takes its elements column by column (m00, m10, m01, m11, m02, m12), so yx
    // comes second.
    return new AffineTransform(getXX(), getYX(), getXY(), getYY(), getXW(), getYW());
  }

  default boolean isSane() {
    // Multiplying with IDENTITY just collects the six elements into an array.
    for (double v : multiply(this, IDENTITY)) {
      if (Double.isNaN(v) || Double.isInfinite(v)) {
        return false;
      }
    }
    return true;
  }

  /** @return this transformation in the xy plane, z is kept */
  @NotNull
  default Transformation3D as3D() {
    // The z row (0, 0, 1, 0) keeps z, and x and y do not depend on z.
    return Transformation3D.create4x3(getXX(), getXY(), 0, getXW(),
                                      getYX(), getYY(), 0, getYW(),
                                      0, 0, 1, 0);
  }

  /** @return transformation doing this transformation around the center (x, y) instead of the origin */
  @NotNull
  default Transformation2D around(double x, double y) {
    // The rightmost factor is applied first: move the center to the origin, apply this, then move
    // back. A 180 degree rotation around (1, 0) maps (2, 0) to (0, 0).
    return createTranslation(x, y).mult(this).mult(createTranslation(-x, -y));
  }

  @NotNull
  default Transformation2D around(@NotNull Coordinates2D center) {
    return around(center.getX(), center.getY());
  }

  @NotNull
  @Override
  default Transformation2D getCopy() {
    // create may return the shared IDENTITY instead of a new object.
    return create(multiply(this, IDENTITY));
  }

  /**
   * Decompose this transformation into basic transformations {@code T·R·H·S} (translation, rotation,
   * shearing along x, scaling), which are left out if they change nothing. A mirroring gives a negative
   * y scaling.
   * @return the basic transformations, first applied last, or {@code null} if this transformation
   *         is not invertable
   */
  @Nullable
  default List<OrderedPair<TransformFlags, Transformation2D>> decompose() {
    final double det = getDeterminant();
    // A singular matrix has no decomposition with non-zero scaling, so null is returned.
    if (det == 0) {
      return null;
    }
    final List<OrderedPair<TransformFlags, Transformation2D>> result = new ArrayList<>(4);
    if (hasTranslation()) {
      // The translation is applied last, so it is the first entry.
      result.add(OrderedPair.create(TransformFlags.Translation, createTranslation(getXW(), getYW())));
    }
    final double a = getXX();
    final double b = getXY();
    final double c = getYX();
    final double d = getYY();
    // sx is the length of the first column. sy = det/sx is negative for a mirroring, e.g. [1 0; 0
    // -1] gives sx = 1, sy = -1 and no rotation.
    final double sx = Math.sqrt(a * a + c * c);
    final double sy = det / sx;
    // The rotation is left out only if the first column points along +x. A mirrored x axis gives
    // atan2(0, -1), i.e. 180 degrees, together with sy = -1.
    if (c != 0 || a < 0) {
      result.add(OrderedPair.create(TransformFlags.Rotation, new Rotation2D(Angle.atan2(c, a))));
    }
    // With M = R·H·S, the dot product of the two columns is sx·h·sy, which gives the shear h.
    final double shear = (a * b + c * d) / (sx * sy);
    if (shear != 0) {
      result.add(OrderedPair.create(TransformFlags.Shearing, new Matrix2X2(1, shear, 0, 1)));
    }
    // Exact comparison, so a scaling of 1 that has picked up rounding error stays in the list.
    if (sx != 1 || sy != 1) {
      result.add(OrderedPair.create(TransformFlags.Scaling, createScaling(sx, sy)));
    }
    return result;
  }

  /** @return the types of basic transformations this transformation consists of, {@code null} if unknown */
  @Nullable
  default EnumBitMask<TransformFlags> getType() {
    // null if this transformation cannot be inverted.
    return TrafoUtil.extractFlags(decompose());
  }

  /** @return the simplest transformation doing the same as this */
  @NotNull
  default Transformation2D simplify() {
    final List<OrderedPair<TransformFlags, Transformation2D>> decomposition = decompose();
    if (decomposition == null) {
      return this;
    }
    // A single basic transformation is returned as it is. Several are merged again, and create
    // chooses the simplest matrix class for them.
    switch (decomposition.size()) {
      case 0:
        return IDENTITY;
      case 1:
        return decomposition.get(0).second;
      default:
        return create(multiply(this, IDENTITY));
    }
  }

  //
  // creation
  //

  @NotNull
  static Transformation2D createTranslation(double dx, double dy) {
    // A zero shift gives the shared IDENTITY instead of a new object.
    return dx == 0 && dy == 0 ? IDENTITY : new Translation2D(dx, dy);
  }

  @NotNull
  static Transformation2D createTranslation(@NotNull Coordinates2D delta) {
    return createTranslation(delta.getX(), delta.getY());
  }

  @NotNull
  static Transformation2D createInverseTranslation(@NotNull Coordinates2D delta) {
    return createTranslation(-delta.getX(), -delta.getY());
  }

  @NotNull
  static Transformation2D createScaling(double sx, double sy) {
    // A scaling of (1, 1) gives the shared IDENTITY instead of a new object.
    return sx == 1 && sy == 1 ? IDENTITY : new Scaling2D(sx, sy);
  }

  @NotNull
  static Transformation2D createScaling(double s) {
    return createScaling(s, s);
  }

  /** @return counterclockwise rotation around the origin */
  @NotNull
  static Transformation2D createRotation(@NotNull Angle angle) {
    // An angle is checked after normalizing, so a full turn such as 360 degrees also gives
    // IDENTITY.
    return angle.normalized().isZero() ? IDENTITY : new Rotation2D(angle);
  }

  /**
   * @return transformation which first translates by {@code -delta}, then scales by {@code scale}
   */
  @NotNull
  static Transformation2D createInverseTranslateAndScale(@NotNull Coordinates2D delta, @NotNull Coordinates2D scale) {
    final double sx = scale.getX();
    final double sy = scale.getY();
    // S·T(-delta) has the translation column -s·delta. With a scale of 2 and delta (1, 0) the
    // point (1, 0) goes to the origin.
    return create3x2(sx, 0, -sx * delta.getX(), 0, sy, -sy * delta.getY());
  }

  /** @return the simplest transformation for the linear matrix {@code [xx xy; yx yy]} */
  @NotNull
  static Transformation2D create2x2(double xx, double xy, double yx, double yy) {
    // Any off-diagonal element needs the general matrix.
    if (xy != 0 || yx != 0) {
      return new Matrix2X2(xx, xy, yx, yy);
    }
    return createScaling(xx, yy);
  }

  /** @return the simplest transformation for the affine matrix {@code [xx xy xw; yx yy yw]} */
  @NotNull
  static Transformation2D create3x2(double xx, double xy, double xw, double yx, double yy, double yw) {
    // The checks go from most to least special: no translation first, then a diagonal part, where
    // a unit diagonal gives a pure translation.
    if (xw == 0 && yw == 0) {
      return create2x2(xx, xy, yx, yy);
    }
    if (xy == 0 && yx == 0) {
      if (xx == 1 && yy == 1) {
        return new Translation2D(xw, yw);
      }
      return new ScaleAndTranslate2D(xx, yy, xw, yw);
    }
    return new Matrix3X2(xx, xy, xw, yx, yy, yw);
  }

  @NotNull
  static Transformation2D create(@NotNull double[] m) {
    // m needs at least 6 values in the order xx, xy, xw, yx, yy, yw.
    return create3x2(m[0], m[1], m[2], m[3], m[4], m[5]);
  }

  /** @return the 6 values {@code xx, xy, xw, yx, yy, yw} of {@code a·b} */
  @NotNull
  static double[] multiply(@NotNull Transformation2D a, @NotNull Transformation2D b) {
    return multiply(new double[] { a.getXX(), a.getXY(), a.getXW(), a.getYX(), a.getYY(), a.getYW() }, b);
  }

  @NotNull
  static double[] multiply(@NotNull Transformation2D a, @NotNull double[] b) {
    return multiply(new double[] { a.getXX(), a.getXY(), a.getXW(), a.getYX(), a.getYY(), a.getYW() }, b);
  }

  @NotNull
  static double[] multiply(@NotNull double[] a, @NotNull Transformation2D b) {
    return multiply(a, new double[] { b.getXX(), b.getXY(), b.getXW(), b.getYX(), b.getYY(), b.getYW() });
  }

  @NotNull
  static double[] multiply(@NotNull double[] a, @NotNull double[] b) {
    // The implicit third row (0, 0, 1) is why a's translation is added. Shifting by 2 and then by
    // 1 gives xw = 1·2 + 1 = 3.
    return new double[] {
        a[0] * b[0] + a[1] * b[3], a[0] * b[1] + a[1] * b[4], a[0] * b[2] + a[1] * b[5] + a[2],
        a[3] * b[0] + a[4] * b[3], a[3] * b[1] + a[4] * b[4], a[3] * b[2] + a[4] * b[5] + a[5]
    };
  }

  //
  // equals/hashCode/toString
  //

  static boolean equals(@NotNull Transformation2D trafo, @Nullable Object obj) {
    if (trafo == obj) {
      return true;
    }
    if (!(obj instanceof Transformation2D)) {
      return false;
    }
    final Transformation2D other = (Transformation2D)obj;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches the
    // boxed Double values used in hash.
    return Double.compare(trafo.getXX(), other.getXX()) == 0 &&
           Double.compare(trafo.getXY(), other.getXY()) == 0 &&
           Double.compare(trafo.getXW(), other.getXW()) == 0 &&
           Double.compare(trafo.getYX(), other.getYX()) == 0 &&
           Double.compare(trafo.getYY(), other.getYY()) == 0 &&
           Double.compare(trafo.getYW(), other.getYW()) == 0;
  }

  static int hash(@NotNull Transformation2D trafo) {
    return Objects.hash(trafo.getXX(), trafo.getXY(), trafo.getXW(), trafo.getYX(), trafo.getYY(), trafo.getYW());
  }

  @NotNull
  static String toString(@NotNull Transformation2D trafo) {
    // Locale.US keeps the decimal point whatever the default locale is.
    return String.format(Locale.US, "{{%f,%f,%f},{%f,%f,%f}}",
                         trafo.getXX(), trafo.getXY(), trafo.getXW(),
                         trafo.getYX(), trafo.getYY(), trafo.getYW());
  }
}
