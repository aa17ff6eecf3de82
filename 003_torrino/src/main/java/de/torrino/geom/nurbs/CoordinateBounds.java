package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.geom.Bounds1D;
import de.torrino.geom.MutableBounds1D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;

import java.util.EnumMap;
import java.util.Map;

/**
 * Collects the bounds for various {@link Coordinate}s.
 *
 */
public class CoordinateBounds {
    /**
     * EnumMap keeps one bounds entry per coordinate, in enum order.
     */
    @NotNull
    private final Map<Coordinate, MutableBounds1D> boundsPerCoordinate = new EnumMap<>(Coordinate.class);

    /**
     * Creates an instance collecting all available {@link Coordinate}s.
     */
    public CoordinateBounds()
    {
        for (final Coordinate coordinate : Coordinate.values()) {
            boundsPerCoordinate.put(coordinate, new MutableBounds1D());
        }
    }

    /**
     * Creates an instance collecting the given {@link Coordinate}s.
     *
     * @param coordinates the available {@link Coordinate}s.
     */
    public CoordinateBounds(@NotNull final Iterable<Coordinate> coordinates)
    {
        for (final Coordinate coordinate : coordinates) {
            boundsPerCoordinate.put(coordinate, new MutableBounds1D());
        }
    }

    private void update(@NotNull final Iterable<Coordinate> coordinates, @NotNull final Coordinates point)
    {
        for (final Coordinate coordinate : coordinates) {
            // This assumes the coordinate was registered. An unregistered key has no bounds entry
            // here.
            boundsPerCoordinate.get(coordinate).add(point.get(coordinate));
        }
    }

    /**
     * Adds a new {@link Coordinates} point.
     * This updates the bounds for all collected {@link Coordinate}s.
     *
     * @param point the point to add. It has to have the needed coordinates!
     */
    public void update(@NotNull final Coordinates point)
    {
        // Only the coordinates chosen at construction are updated. The point must supply each of
        // them.
        update(boundsPerCoordinate.keySet(), point);
    }

    /**
     * Returns the {@link Bounds1D} for a given {@link Coordinate}.
     *
     * @param coordinate the desired {@link Coordinate}
     * @return the resulting {@link Bounds1D}.
     */
    @NotNull
    public Bounds1D get(@NotNull final Coordinate coordinate)
    {
        // Coordinates that are not collected report INVALID bounds instead of null.
        return Types.notNull(boundsPerCoordinate.get(coordinate), Bounds1D.INVALID);
    }

    /**
     * This calculates the squared hull around the given {@link Coordinate}s for all collected points.
     * @param coordinates the {@link Coordinate}s to apply
     * @return the squared hull around the given {@link Coordinate}s for all collected points.
     */
    public double getMultiExtentSquared(@NotNull final Iterable<Coordinate> coordinates)
    {
        double sum = 0.0;
        for (final Coordinate coordinate : coordinates) {
            final Bounds1D bounds = get(coordinate);
            // Invalid bounds, for example from no points or from an uncollected coordinate, add
            // nothing. If every bound is invalid the sum is 0.
            if (bounds.isValid()) {
                final double extent = bounds.getExtent();
                // This is the sum of squared extents, the squared diagonal of the axis box.
                // Extents 3 and 4 give 25.
                sum += extent * extent;
            }
        }
        return sum;
    }

    /**
     * This calculates the hull around the given {@link Coordinate}s for all collected points.
     * @param coordinates the {@link Coordinate}s to apply
     * @return the hull around the given {@link Coordinate}s for all collected points
     * @see #getMultiExtentSquared(Iterable)
     */
    public double getMultiExtent(@NotNull final Iterable<Coordinate> coordinates)
    {
        // For extents 3 and 4 this gives 5.
        return Math.sqrt(getMultiExtentSquared(coordinates));
    }

    /**
     * This calculated the squared outline of the hull around the given points for given coordinates.
     *
     * @param coordinates the {@link Coordinate}s to apply
     * @param points the points to calculate the hull from
     * @return the squared outline of the hull around the given points for given coordinates.
     */
    public static double getMultiExtentSquared(@NotNull final Iterable<Coordinate> coordinates,
                                               @NotNull final Iterable<? extends Coordinates> points)
    {
        final CoordinateBounds bounds = new CoordinateBounds(coordinates);
        for (final Coordinates point : points) {
            bounds.update(point);
        }
        return bounds.getMultiExtentSquared(coordinates);
    }

    /**
     * This calculated the outline of the hull around the given points for given coordinates.
     *
     * @param coordinates the {@link Coordinate}s to apply
     * @param points the points to calculate the hull from
     * @return the outline of the hull around the given points for given coordinates.
     * @see #getMultiExtentSquared(Iterable, Iterable)
     */
    public static double getMultiExtent(@NotNull final Iterable<Coordinate> coordinates,
                                        @NotNull final Iterable<? extends Coordinates> points)
    {
        return Math.sqrt(getMultiExtentSquared(coordinates, points));
    }
}
