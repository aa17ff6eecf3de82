/*
 * Static helpers that set one coordinate of a 2D or 3D point or vector, starting from ZERO when no
 * value exists yet, and that translate a 3D point. The int-index overloads first map a group code
 * to X, Y or Z through coordinateForGroup. They then delegate to the Coordinate overloads, which
 * do the update with the type's with method and return its result.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;

/**
 * Makes working with {@link Coordinate} based coordinate points easier.
 */
public class CoordHelper {

    private static final Coordinate[] COORDINATE_FOR_GROUP = {Coordinate.X, Coordinate.Y, Coordinate.Z};

    private CoordHelper() {
        // not to be instantiated
    }

    @NotNull
    public static Coordinate coordinateForGroup(int index) {
        // Only the last two decimal digits count, and they must lie in 10..39. This check runs
        // only when assertions are enabled; otherwise a value of 40..99 or a negative index gives
        // a position outside the three-entry array and an ArrayIndexOutOfBoundsException.
        assert index % 100 >= 10  &&  index %100 < 40;
        // The tens digit minus one selects the axis: 10 gives (10-10)/10 = 0, which is X; 25 gives
        // 1, which is Y; 1030 reduces to 30 and so gives 2, which is Z.
        return COORDINATE_FOR_GROUP[(index % 100 - 10)/10];
    }

    @NotNull
    public static IPoint3D set(@Nullable IPoint3D coordinates, int index, double value) {
        return set(coordinates, coordinateForGroup(index), value);
    }

    @NotNull
    public static IPoint3D set(@Nullable IPoint3D coordinates, @NotNull Coordinate coordinate, double value) {
        // A null input counts as ZERO, so a point can be built group by group: set(null, 10, 4)
        // followed by set(result, 20, 7) gives X 4 and Y 7, with the remaining coordinate taken
        // from ZERO.
        if (coordinates == null) {
            coordinates = IPoint3D.ZERO;
        }
        return coordinates.with(coordinate, value);
    }

    @NotNull
    public static IVector3D set(@Nullable IVector3D coordinates, int index, double value) {
        return set(coordinates, coordinateForGroup(index), value);
    }

    @NotNull
    public static IVector3D set(@Nullable IVector3D coordinates, @NotNull Coordinate coordinate, double value) {
        if (coordinates == null) {
            coordinates = IVector3D.ZERO;
        }
        return coordinates.with(coordinate, value);
    }

    @NotNull
    public static IPoint2D set(@Nullable IPoint2D coordinates, int index, double value) {
        return set(coordinates, coordinateForGroup(index), value);
    }

    @NotNull
    public static IPoint2D set(@Nullable IPoint2D coordinates, @NotNull Coordinate coordinate, double value) {
        if (coordinates == null) {
            coordinates = IPoint2D.ZERO;
        }
        return coordinates.with(coordinate, value);
    }

    @NotNull
    public static IVector2D set(@Nullable IVector2D coordinates, int index, double value) {
        return set(coordinates, coordinateForGroup(index), value);
    }

    @NotNull
    public static IVector2D set(@Nullable IVector2D coordinates, @NotNull Coordinate coordinate, double value) {
        if (coordinates == null) {
            coordinates = IVector2D.ZERO;
        }
        return coordinates.with(coordinate, value);
    }

    /**
     * Translates a point by a given offset.
     *
     * @param point         the point to be translated. Must not be <code>null</code>
     * @param offsetX       the offset in <code>X</code> direction
     * @param offsetY       the offset in <code>Y</code> direction
     * @param offsetZ       the offset in <code>Z</code> direction
     * @return              the translated point. Never <code>null</code>
     */
    @NotNull
    public static IPoint3D translate(@NotNull IPoint3D point, double offsetX, double offsetY, double offsetZ) {
        // Adds each offset to its axis and builds a new ImmutablePoint3D without changing the
        // input; for example, (1, 2, 3) with offsets (1, 0, -1) gives (2, 2, 2).
        return new ImmutablePoint3D(point.getX() + offsetX, point.getY() + offsetY, point.getZ() + offsetZ);
    }
}
