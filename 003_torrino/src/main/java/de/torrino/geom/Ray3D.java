package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableHomCoords3D;

/**
 * A part of a line in 3D: either a finite line between two points, or a ray starting at a point
 * and running infinitely in a direction (and possibly also in the opposite direction).
 * Start and end are given in homogeneous coordinates: the end of a ray is a direction vector.
 */
public class Ray3D
{
    @NotNull
    private final IHomCoords3D start;
    @NotNull
    private final IHomCoords3D end;
    private final boolean bothDirections;

    /**
     * Creates a finite line.
     * @param start start point
     * @param end end point
     */
    public Ray3D(@NotNull IPoint3D start, @NotNull IPoint3D end)
    {
        // Points get w = 1, so a transformation applies its translation to them.
        this.start = new ImmutableHomCoords3D(start.getX(), start.getY(), start.getZ(), 1.0);
        this.end = new ImmutableHomCoords3D(end.getX(), end.getY(), end.getZ(), 1.0);
        // A finite line never runs in both directions.
        this.bothDirections = false;
    }

    /**
     * Creates a finite line.
     * @param line the line
     */
    public Ray3D(@NotNull Line3D line)
    {
        this(line.getStart(), line.getEnd());
    }

    /**
     * Creates an infinite ray.
     * @param start start point
     * @param direction direction of the ray
     * @param bothDirections {@code true} if the ray runs infinitely in both directions
     */
    public Ray3D(@NotNull IPoint3D start, @NotNull IVector3D direction, boolean bothDirections)
    {
        this.start = new ImmutableHomCoords3D(start.getX(), start.getY(), start.getZ(), 1.0);
        // The direction gets w = 0, so translations leave it unchanged, and isVector() tells a ray
        // apart from a line.
        this.end = new ImmutableHomCoords3D(direction.getX(), direction.getY(), direction.getZ(), 0.0);
        this.bothDirections = bothDirections;
    }

    /** @return the start point */
    @NotNull
    public IHomCoords3D getStart()
    {
        return start;
    }

    /** @return the end point of a line, or the direction vector of a ray */
    @NotNull
    public IHomCoords3D getEnd()
    {
        return end;
    }

    /** @return {@code true} for a finite line, {@code false} for an infinite ray */
    public boolean isLine()
    {
        // Only the w of the end tells a line from a ray, whatever the start holds.
        return !end.isVector();
    }

    /** @return {@code true} if this is a ray running infinitely in both directions */
    public boolean isBothDirections()
    {
        return bothDirections;
    }

    @Override
    public String toString()
    {
        // For a ray, end is printed as the direction, and "both" is added only when it runs both
        // ways.
        return isLine() ? "Ray3D(" + start + " -> " + end + ")" : "Ray3D(" + start + " dir " + end + (bothDirections ? " both)" : ")");
    }
}
