package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.Collections;

/**
 * A clipping in 3D space. The clip methods return {@code null} if everything is clipped away,
 * the shared {@code *_UNCLIPPED} markers (compared by identity) if nothing is clipped, and
 * the remaining parts otherwise.
 */
public interface Clipping
{
    /** Marker returned by {@link #clipLine(IPoint3D, IPoint3D)} when nothing is clipped. */
    Collection<Line3D> LINE_UNCLIPPED = Collections.unmodifiableList(new java.util.ArrayList<>());
    /** Marker returned by {@link #clipRay(IPoint3D, IVector3D, boolean)} when nothing is clipped. */
    Collection<Ray3D> RAY_UNCLIPPED = Collections.unmodifiableList(new java.util.ArrayList<>());
    /** Marker returned by {@link #clipPolyline(Polyline3D)} when nothing is clipped. */
    Collection<Polyline3D<?>> POLYLINE_UNCLIPPED = Collections.unmodifiableList(new java.util.ArrayList<>());

    /**
     * @param point a point
     * @return {@code true} if the point is not clipped
     */
    boolean isInside(@NotNull IPoint3D point);

    /**
     * @param bounds bounds of an object
     * @param transformation transformation applied to the bounds
     * @return how much of the transformed bounds is clipped
     */
    @NotNull
    GeometryTool.ClipType getClipType(@NotNull Bounds3D bounds, @NotNull Transformation3D transformation);

    /**
     * Returns null if the whole line is clipped away, LINE_UNCLIPPED if nothing is, otherwise the
     * remaining pieces. Compare with == against the marker, since the marker is empty.
     */
    @Nullable
    Collection<Line3D> clipLine(@NotNull IPoint3D p1, @NotNull IPoint3D p2);

    /**
     * @param origin start of the ray
     * @param direction direction of the ray
     * @param bothDirections {@code true} if the ray also runs in the opposite direction
     * @return the remaining parts of the ray
     */
    @Nullable
    Collection<Ray3D> clipRay(@NotNull IPoint3D origin, @NotNull IVector3D direction, boolean bothDirections);

    /**
     * Returns null if all is clipped away, POLYLINE_UNCLIPPED (compare with ==) if nothing is,
     * otherwise the remaining polylines.
     */
    @Nullable
    Collection<Polyline3D<?>> clipPolyline(@NotNull Polyline3D<?> polyline);

    /**
     * @param shape a shape
     * @return the remaining shape, {@code null} if everything is clipped away
     */
    @Nullable
    FlatShape3D<?> clipShape(@NotNull FlatShape3D<?> shape);

    /**
     * @param transformation a transformation
     * @return this clipping transformed
     */
    @NotNull
    Clipping getTransformed(@NotNull Transformation3D transformation);
}
