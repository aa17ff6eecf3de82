/*
 * Holds a 2D line segment made by projecting two 3D points with a 3D transformation, and keeps the
 * 3D endpoints, the projection and an index for the source segment. The 2D endpoints handed to the
 * parent are computed once in the constructor. Transforming composes the 2D transformation into
 * the projection instead of moving the 2D points, and splitting interpolates in 3D, so every
 * segment derived this way still carries its 3D origin and index.
 */
package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

/**
 * A linear segment created by projecting a 3D line into 2D.
 *
 * The original 3D points and the projection are kept, so transforming or splitting
 * the segment works on the original 3D points.
 */
public class ProjectedLinearSegment extends LinearSegment
{
    /**
     * Copied unchanged into every segment that transformed and split create.
     */
    private final int originalSegmentIndex;
    @NotNull private final Transformation3D projection;
    @NotNull private final IPoint3D originalStart;
    @NotNull private final IPoint3D originalEnd;

    public ProjectedLinearSegment(int originalSegmentIndex, @NotNull Transformation3D projection, @NotNull IPoint3D originalStart, @NotNull IPoint3D originalEnd)
    {
        // The projected 3D points are converted to 2D to give the parent's start and end.
        super(projection.mult(originalStart).as2D(), projection.mult(originalEnd).as2D());

        this.originalSegmentIndex = originalSegmentIndex;
        this.projection = projection;
        this.originalStart = originalStart;
        this.originalEnd = originalEnd;
    }

    public int getOriginalSegmentIndex()
    {
        return originalSegmentIndex;
    }

    @NotNull
    public Transformation3D getProjection()
    {
        return projection;
    }

    @NotNull
    public IPoint3D getOriginalStart()
    {
        return originalStart;
    }

    @NotNull
    public IPoint3D getOriginalEnd()
    {
        return originalEnd;
    }

    @NotNull
    @Override
    public Segment transformed(@NotNull Transformation2D transformation)
    {
        if (transformation.isIdentity())
        {
            return this;
        }

        // The 2D transformation is lifted to 3D and combined with the projection, and the new
        // segment is projected again from the unchanged 3D endpoints.
        return new ProjectedLinearSegment(
                this.originalSegmentIndex,
                TrafoUtil.as3D(transformation).mult(projection),
                this.originalStart,
                this.originalEnd
        );
    }

    @NotNull
    @Override
    public Pair<LinearSegment> split(double t)
    {
        if (t <= 0.0 || t >= 1.0)
        {
            throw new IllegalArgumentException("Split parameter t in not in the open range ]0,1[!");
        }
        // The head is interpolated linearly between the 3D endpoints; with t = 0.25, start (0,0,0)
        // and end (4,8,0), r is 0.75 and the head is (1,2,0).
        final double r = 1 - t;

        final ImmutablePoint3D head = new ImmutablePoint3D(
                r * originalStart.getX() + t * originalEnd.getX(),
                r * originalStart.getY() + t * originalEnd.getY(),
                r * originalStart.getZ() + t * originalEnd.getZ()
        );

        // Both halves keep this segment's projection and index, so they can be transformed or
        // split again in 3D.
        return Pair.createPair(
                new ProjectedLinearSegment(this.originalSegmentIndex, this.projection, this.originalStart, head),
                new ProjectedLinearSegment(this.originalSegmentIndex, this.projection, head, this.originalEnd)
        );
    }
}
