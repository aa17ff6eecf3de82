package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * A line between two points in 3D space
 */
public class Line3D
{
    @NotNull
    private final IPoint3D start;

    @NotNull
    private final IPoint3D end;

    /**
     * Creates a line with the given {@code start} and {@code end} points,
     * no points are copied and the exact same references are kept, meaning
     * changes to the given points will be reflected by the created line.
     * @param start The start point of this line
     * @param end The end point of this line
     */
    public Line3D(@NotNull final IPoint3D start, @NotNull final IPoint3D end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the {@link #start} of this line
     * @return The {@link #start} of this line, never {@code null}
     */
    @NotNull
    public IPoint3D getStart()
    {
        return this.start;
    }

    /**
     * Returns the {@link #end} of this line
     * @return The {@link #end} of this line, never {@code null}
     */
    @NotNull
    public IPoint3D getEnd()
    {
        return this.end;
    }

    /**
     * Returns the vector from the start- to the end-point of this line
     * @return The vector from start to end. Never {@code null}
     */
    @NotNull
    public IVector3D getDirection()
    {
        // Computed on every call from the shared point references, so it reflects later changes to
        // those points.
        return this.end.minus(this.start);
    }

    /**
     * Returns the length of this line, which is the length of {@link #getDirection() the direction vector}
     * @return {@code this.}{@link #getDirection()}{@code .}{@link IVector3D#length() length()}
     */
    public double getLength()
    {
        // Zero when start and end coincide.
        return getDirection().length();
    }

    /**
     * Returns the squared length of this line, which is the squared length of {@link #getDirection() the direction vector}
     * @return {@code this.}{@link #getDirection()}{@code .}{@link IVector3D#lengthSquared() lengthSquared()}
     */
    public double getLengthSquared()
    {
        // Skips the square root, which is enough for comparing lengths.
        return getDirection().lengthSquared();
    }
}
