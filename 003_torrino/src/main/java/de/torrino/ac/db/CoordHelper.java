package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.ImmutableVector3D;

/**
 * A helper class for coordinates.
 */
public class CoordHelper
{
  private CoordHelper() {}

  private static final Coordinate[] COORDINATE_FOR_GROUP = {
      Coordinate.X, Coordinate.Y, Coordinate.Z
  };

  /**
   * Returns the coordinate for a given group code (10, 20, ...).
   *
   * @param groupCode the group code
   * @return the coordinate that this groupcode will set
   */
  @NotNull
  public static Coordinate coordinateForGroup(int groupCode)
  {
    // Only the last two digits count, so 1020 maps like 20 to Y: (20-10)/10 = 1. With assertions
    // off, codes 0 to 9 still give index 0 (X), because 5 gives -5/10 = 0. Codes 40 to 99 run past
    // the table and throw ArrayIndexOutOfBoundsException, and a negative code such as -10 gives a
    // negative index.
    int code = groupCode%100;
    assert code >= 10 && code < 40;
    return COORDINATE_FOR_GROUP[(code-10)/10];
  }

  /**
   * Picks the coordinate from the group code, so 10, 20 and 30 set X, Y and Z.
   */
  public static IPoint3D set(@Nullable IPoint3D source, int groupCode, double newValue)
  {
    return set(source, coordinateForGroup(groupCode), newValue);
  }

  /**
   * Sets a coordinate of a 3D point to a new value or returns a point where this coordinate has
   * a new value.
   *
   * @param source the source point, substituted by {@link IPoint3D#ZERO} when {@code null}.
   * @param coordinate the coordinate to set
   * @param newValue the new value
   *
   * @return the adapted point
   */
  public static IPoint3D set(@Nullable IPoint3D source, @NotNull Coordinate coordinate, double newValue)
  {
    // A missing point counts as the origin, so the first coordinate read for a new point leaves
    // the others at 0.
    if (source == null) {
      source = IPoint3D.ZERO;
    }
    // Always builds a new immutable point. The source is never changed, so callers have to keep
    // the returned value.
    switch (coordinate) {
      case X:
        return new ImmutablePoint3D(newValue, source.getY(), source.getZ());
      case Y:
        return new ImmutablePoint3D(source.getX(), newValue, source.getZ());
      case Z:
        return new ImmutablePoint3D(source.getX(), source.getY(), newValue);
      default:
        throw new AcInternalException("Not allowed coordinate for 3D point: " + coordinate);
    }
  }

  public static IVector3D set(@Nullable IVector3D source, int groupCode, double newValue)
  {
    return set(source, coordinateForGroup(groupCode), newValue);
  }

  /**
   * Sets a coordinate of a 3D vector to a new value or returns a vector where this coordinate has
   * a new value.
   *
   * @param source the source vector, substituted by {@link IVector3D#ZERO} when {@code null}.
   * @param coordinate the coordinate to set
   * @param newValue the new value
   *
   * @return the adapted vector
   */
  public static IVector3D set(@Nullable IVector3D source, @NotNull Coordinate coordinate, double newValue)
  {
    // A missing vector counts as the zero vector.
    if (source == null) {
      source = IVector3D.ZERO;
    }
    switch (coordinate) {
      case X:
        return new ImmutableVector3D(newValue, source.getY(), source.getZ());
      case Y:
        return new ImmutableVector3D(source.getX(), newValue, source.getZ());
      case Z:
        return new ImmutableVector3D(source.getX(), source.getY(), newValue);
      default:
        throw new AcInternalException("Not allowed coordinate for 3D vector: " + coordinate);
    }
  }

  /**
   * A code in the 30s maps to Z, which the 2D overload rejects with AcInternalException.
   */
  public static IPoint2D set(@Nullable IPoint2D source, int groupCode, double newValue)
  {
    return set(source, coordinateForGroup(groupCode), newValue);
  }

  /**
   * Sets a coordinate of a 2D point to a new value or returns a point where this coordinate has
   * a new value.
   *
   * @param source the source point, substituted by {@link IPoint2D#ZERO} when {@code null}.
   * @param coordinate the coordinate to set
   * @param newValue the new value
   *
   * @return the adapted point
   */
  public static IPoint2D set(@Nullable IPoint2D source, @NotNull Coordinate coordinate, double newValue)
  {
    // A missing point counts as the 2D origin.
    if (source == null) {
      source = IPoint2D.ZERO;
    }
    switch (coordinate) {
      case X:
        return new ImmutablePoint2D(newValue, source.getY());
      case Y:
        return new ImmutablePoint2D(source.getX(), newValue);
      // Only X and Y are valid here, and Z ends up in this branch.
      default:
        throw new AcInternalException("Not allowed coordinate for 2D point: " + coordinate);
    }
  }

  /**
   * As with 2D points, a code in the 30s maps to Z and is rejected.
   */
  public static IVector2D set(@Nullable IVector2D source, int groupCode, double newValue)
  {
    return set(source, coordinateForGroup(groupCode), newValue);
  }

  /**
   * Sets a coordinate of a 2D vector to a new value or returns a vector where this coordinate has
   * a new value.
   *
   * @param source the source vector, substituted by {@link IVector2D#ZERO} when {@code null}.
   * @param coordinate the coordinate to set
   * @param newValue the new value
   *
   * @return the adapted vector
   */
  public static IVector2D set(@Nullable IVector2D source, @NotNull Coordinate coordinate, double newValue)
  {
    // A missing vector counts as the 2D zero vector.
    if (source == null) {
      source = IVector2D.ZERO;
    }
    switch (coordinate) {
      case X:
        return new ImmutableVector2D(newValue, source.getY());
      case Y:
        return new ImmutableVector2D(source.getX(), newValue);
      default:
        throw new AcInternalException("Not allowed coordinate for 2D point: " + coordinate);
    }
  }

  /**
   * Returns a new point which is the source point translated by the given deltas.
   * @param sourcePoint the source point
   * @param dx delta x
   * @param dy delta y
   * @param dz delta z
   * @return the translated point
   */
  public static @NotNull IPoint3D translate(@NotNull IPoint3D sourcePoint, double dx, double dy, double dz)
  {
    // Adds the deltas to each coordinate and returns a new point without changing the source. For
    // example, (1,2,3) moved by (1,0,-3) gives (2,2,0).
    return new ImmutablePoint3D(sourcePoint.getX()+dx, sourcePoint.getY()+dy, sourcePoint.getZ()+dz);
  }


}
