package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.BoundsTool;
import de.torrino.util.EnumBitMask;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helper functions for coordinates and transformations.
 */
public final class TrafoUtil {
  /** Below this size both x and y of a normal, the arbitrary axis algorithm uses the world y axis. */
  private static final double ARBITRARY_AXIS_LIMIT = 1.0 / 64;

  /**
   * Only static helpers, so no instances.
   */
  private TrafoUtil() {
  }

  //
  // comparison
  //

  /** @return {@code true} if both are {@code null} or have the same x and y */
  public static boolean equals(@Nullable Coordinates2D a, @Nullable Coordinates2D b) {
    // The reference check also covers the case that both are null.
    if (a == b) {
      return true;
    }
    // Exact comparison: -0.0 equals 0.0, and a NaN element makes two distinct instances unequal.
    return a != null && b != null && a.getX() == b.getX() && a.getY() == b.getY();
  }

  /** @return {@code true} if both are {@code null} or have the same x, y and z */
  public static boolean equals(@Nullable Coordinates3D a, @Nullable Coordinates3D b) {
    if (a == b) {
      return true;
    }
    return a != null && b != null && a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
  }

  /** @return {@code true} if x and y differ by at most {@code eps} */
  public static boolean equals(@NotNull Coordinates2D a, @NotNull Coordinates2D b, double eps) {
    return Math.abs(a.getX() - b.getX()) <= eps && Math.abs(a.getY() - b.getY()) <= eps;
  }

  /** @return {@code true} if x, y and z differ by at most {@code eps} */
  public static boolean equals(@NotNull Coordinates3D a, @NotNull Coordinates3D b, double eps) {
    // The cast chooses the 2D overload for x and y. Without it this method would call itself.
    return equals((Coordinates2D)a, b, eps) && Math.abs(a.getZ() - b.getZ()) <= eps;
  }

  /** @return {@code true} if the given coordinates differ by at most {@code eps} */
  public static boolean equals(@NotNull Iterable<Coordinate> coords, @NotNull Coordinates a, @NotNull Coordinates b, double eps) {
    for (Coordinate c : coords) {
      // The test is written negated so that a NaN difference counts as a mismatch. An empty coords
      // always gives true.
      if (!(Math.abs(a.get(c) - b.get(c)) <= eps)) {
        return false;
      }
    }
    return true;
  }

  /** @return {@code true} if both are {@code null} or have the same x and y */
  public static boolean equals(@Nullable java.awt.geom.Point2D a, @Nullable java.awt.geom.Point2D b) {
    return a == null ? b == null : b != null && a.getX() == b.getX() && a.getY() == b.getY();
  }

  /** @return {@code true} if both are {@code null} or have the same matrix */
  public static boolean equals(@Nullable Transformation3D a, @Nullable Transformation3D b) {
    // The null checks come first because Transformation3D.equals requires a non-null first
    // argument.
    return a == null ? b == null : b != null && Transformation3D.equals(a, b);
  }

  /** @return {@code true} if both are {@code null} or have the same matrix */
  public static boolean equals(@Nullable Transformation2D a, @Nullable Transformation2D b) {
    return a == null ? b == null : b != null && Transformation2D.equals(a, b);
  }

  //
  // string conversion
  //

  @NotNull
  public static String toString(@NotNull Coordinates2D c) {
    // Locale.US keeps the decimal point whatever the default locale is, e.g. [1.500000,2.000000].
    return String.format(Locale.US, "[%f,%f]", c.getX(), c.getY());
  }

  @NotNull
  public static String toString(@NotNull Coordinates3D c) {
    return String.format(Locale.US, "[%f,%f,%f]", c.getX(), c.getY(), c.getZ());
  }

  //
  // calculations
  //

  public static double square(double value) {
    return value * value;
  }

  public static double getSquaredLength2D(@NotNull Coordinates2D v) {
    return v.getX() * v.getX() + v.getY() * v.getY();
  }

  public static double dotProduct(@NotNull Coordinates3D a, @NotNull Coordinates3D b) {
    return a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ();
  }

  public static double dotProduct(@NotNull Coordinates4D a, @NotNull Coordinates4D b) {
    // The cast chooses the 3D dot product, and w is added. Without the cast this method would call
    // itself.
    return dotProduct((Coordinates3D)a, b) + a.getW() * b.getW();
  }

  /** @return the homogeneous coordinates of a point, with w = 1 */
  @NotNull
  public static IHomCoords3D as4D(@NotNull IPoint3D p) {
    return new ImmutableHomCoords3D(p);
  }

  @NotNull
  public static IPoint2D center2D(@NotNull Coordinates2D a, @NotNull Coordinates2D b) {
    return new ImmutablePoint2D(0.5 * (a.getX() + b.getX()), 0.5 * (a.getY() + b.getY()));
  }

  @NotNull
  public static IPoint3D center3D(@NotNull Coordinates3D a, @NotNull Coordinates3D b) {
    return ImmutablePoint3D.getMiddlePoint(a, b);
  }

  /** @return angle between two vectors (0 to 180 degrees), {@code null} if one is the zero vector */
  @Nullable
  public static Angle getAngleBetween(@NotNull IVector3D a, @NotNull IVector3D b) {
    return IVector3D.angleBetween(a, b);
  }

  //
  // transformation creation
  //

  @NotNull
  public static Transformation3D createTranslation3D(double dx, double dy, double dz) {
    return Transformation3D.createTranslation(dx, dy, dz);
  }

  @NotNull
  public static Transformation3D createTranslation3D(@NotNull Coordinates3D delta) {
    return Transformation3D.createTranslation(delta);
  }

  @NotNull
  public static Transformation3D createInverseTranslation3D(@NotNull Coordinates3D delta) {
    return Transformation3D.createInverseTranslation(delta);
  }

  @NotNull
  public static Transformation3D createScaling3D(double sx, double sy, double sz) {
    return Transformation3D.createScaling(sx, sy, sz);
  }

  @NotNull
  public static Transformation3D createScaling3D(double s) {
    return Transformation3D.createScaling(s, s, s);
  }

  /** @return counterclockwise rotation around the z axis */
  @NotNull
  public static Transformation3D createZRotation3D(double radians) {
    return createZRotation3D(Angle.radians(radians));
  }

  /** @return counterclockwise rotation around the z axis */
  @NotNull
  public static Transformation3D createZRotation3D(@NotNull Angle angle) {
    return Transformation3D.createZRotation(angle);
  }

  /**
   * @return rotation which maps the x axis to {@code direction} and the z axis to {@code normal}
   */
  @NotNull
  public static Transformation3D createRotation3D(@NotNull IVector3D direction, @NotNull IVector3D normal) {
    return Transformation3D.createFromAxisXZ(direction, normal);
  }

  @NotNull
  public static Transformation2D createTranslation2D(double dx, double dy) {
    return Transformation2D.createTranslation(dx, dy);
  }

  @NotNull
  public static Transformation2D createTranslation2D(@NotNull Coordinates2D delta) {
    return Transformation2D.createTranslation(delta);
  }

  @NotNull
  public static Transformation2D createScaling2D(double sx, double sy) {
    return Transformation2D.createScaling(sx, sy);
  }

  @NotNull
  public static Transformation2D createScaling2D(double s) {
    return Transformation2D.createScaling(s);
  }

  /** @return counterclockwise rotation around the origin */
  @NotNull
  public static Transformation2D createRotation2D(double radians) {
    return Transformation2D.createRotation(Angle.radians(radians));
  }

  /** @return counterclockwise rotation around the origin */
  @NotNull
  public static Transformation2D createRotation2D(@NotNull Angle angle) {
    return Transformation2D.createRotation(angle);
  }

  /** @return the 2D transformation in the xy plane */
  @NotNull
  public static Transformation3D as3D(@NotNull Transformation2D trafo) {
    return trafo.as3D();
  }

  /**
   * Get the transformation from the object coordinate system given by an extrusion direction to
   * world coordinates, following the arbitrary axis algorithm of DXF.
   * @param normal    extrusion direction (z axis of the object coordinate system)
   * @param elevation z of the object coordinate system's xy plane
   * @return transformation from object to world coordinates
   */
  @NotNull
  public static Transformation3D getArbitraryAxisTransformation(@NotNull IVector3D normal, double elevation) {
    final IVector3D az = normal.getNormalized();
    // If the normal is nearly parallel to the world z axis, Z×N is nearly zero and its direction
    // is unstable, so the world y axis is used instead. For example, the normal (0, 0, 1) gives ax
    // = Y×Z = (1, 0, 0).
    final IVector3D ax = (Math.abs(az.getX()) < ARBITRARY_AXIS_LIMIT && Math.abs(az.getY()) < ARBITRARY_AXIS_LIMIT
        ? IVector3D.Y_AXIS.cross(az)
        : IVector3D.Z_AXIS.cross(az)).getNormalized();
    // az and ax are orthogonal unit vectors, so this is normalized only to remove rounding error.
    final IVector3D ay = az.cross(ax).getNormalized();
    // The columns are the object axes in world coordinates, and the origin is moved by elevation
    // along az. For the normal (0, 0, 1) and elevation 5 the result is a translation by (0, 0, 5).
    return Transformation3D.create4x3(ax.getX(), ay.getX(), az.getX(), elevation * az.getX(),
                                      ax.getY(), ay.getY(), az.getY(), elevation * az.getY(),
                                      ax.getZ(), ay.getZ(), az.getZ(), elevation * az.getZ());
  }

  @NotNull
  public static Transformation3D getArbitraryAxisTransformation(@NotNull IVector3D normal) {
    return getArbitraryAxisTransformation(normal, 0);
  }

  /**
   * @return the inverse of {@link #getArbitraryAxisTransformation(IVector3D, double)}, i.e. the
   *         transformation from world to object coordinates
   */
  @NotNull
  public static Transformation3D getInverseArbitraryAxisTransformation(@NotNull IVector3D normal, double elevation) {
    // the axes are orthonormal, so the inverse rotation is the transposed one
    final Transformation3D t = getArbitraryAxisTransformation(normal, 0);
    // World to object: R^T·(p - e·az) = R^T·p - e·(0, 0, 1), because R^T maps az to the z axis.
    // That is why only zw gets -elevation.
    return Transformation3D.create4x3(t.getXX(), t.getYX(), t.getZX(), 0,
                                      t.getXY(), t.getYY(), t.getZY(), 0,
                                      t.getXZ(), t.getYZ(), t.getZZ(), -elevation);
  }

  @NotNull
  public static Transformation3D getInverseArbitraryAxisTransformation(@NotNull IVector3D normal) {
    return getInverseArbitraryAxisTransformation(normal, 0);
  }

  /**
   * @param viewDirection direction from the target to the viewer
   * @return rotation which maps {@code viewDirection} to the z axis, keeping the arbitrary axis
   *         x direction horizontal
   */
  @NotNull
  public static Transformation3D getViewDirectionTransformation(@NotNull IVector3D viewDirection) {
    // The view direction is used as an extrusion normal, so the inverse maps it to the z axis.
    return getInverseArbitraryAxisTransformation(viewDirection, 0);
  }

  //
  // bounds
  //

  @NotNull
  public static Bounds3D createTransformedBounds(@NotNull Transformation3D trafo, @NotNull Bounds3D bounds) {
    return BoundsTool.getTransformedBoundingBox(bounds, trafo);
  }

  @NotNull
  public static Bounds2D createTransformedBounds(@NotNull Transformation2D trafo, @NotNull Bounds2D bounds) {
    return BoundsTool.getTransformedBoundingBox(bounds, trafo);
  }

  /** @return the 8 corners of the bounds */
  @NotNull
  public static List<IPoint3D> getBoundsCorners(@NotNull Bounds3D bounds) {
    final double x0 = bounds.getMinimalX();
    final double y0 = bounds.getMinimalY();
    final double z0 = bounds.getMinimalZ();
    final double x1 = bounds.getMaximalX();
    final double y1 = bounds.getMaximalY();
    final double z1 = bounds.getMaximalZ();
    // Bit 0 of the list index selects the x value, bit 1 the y value and bit 2 the z value (set
    // means maximum), e.g. index 5 is (x1, y0, z1).
    return Arrays.asList(new ImmutablePoint3D(x0, y0, z0), new ImmutablePoint3D(x1, y0, z0),
                         new ImmutablePoint3D(x0, y1, z0), new ImmutablePoint3D(x1, y1, z0),
                         new ImmutablePoint3D(x0, y0, z1), new ImmutablePoint3D(x1, y0, z1),
                         new ImmutablePoint3D(x0, y1, z1), new ImmutablePoint3D(x1, y1, z1));
  }

  /** @return the 4 corners of the bounds */
  @NotNull
  public static List<IPoint2D> getBoundsCorners(@NotNull Bounds2D bounds) {
    final double x0 = bounds.getMinimalX();
    final double y0 = bounds.getMinimalY();
    final double x1 = bounds.getMaximalX();
    final double y1 = bounds.getMaximalY();
    // Bit 0 of the list index selects the x value and bit 1 the y value, as with the 3D corners.
    return Arrays.asList(new ImmutablePoint2D(x0, y0), new ImmutablePoint2D(x1, y0),
                         new ImmutablePoint2D(x0, y1), new ImmutablePoint2D(x1, y1));
  }

  //
  // decomposition
  //

  /**
   * @param decomposition result of a decomposition, {@code null} if it failed
   * @return the types of the basic transformations, {@code null} if {@code decomposition} is {@code null}
   */
  @Nullable
  public static EnumBitMask<TransformFlags> extractFlags(@Nullable Collection<? extends OrderedPair<TransformFlags, ?>> decomposition) {
    // null means the decomposition failed, and NONE means the identity. Callers can tell these two
    // results apart.
    if (decomposition == null) {
      return null;
    }
    if (decomposition.isEmpty()) {
      return TransformFlags.NONE;
    }
    // Types that occur more than once end up as a single bit in the combined mask.
    final TransformFlags[] flags = new TransformFlags[decomposition.size()];
    int i = 0;
    for (OrderedPair<TransformFlags, ?> pair : decomposition) {
      flags[i++] = pair.first;
    }
    return EnumBitMask.combine(flags);
  }
}
