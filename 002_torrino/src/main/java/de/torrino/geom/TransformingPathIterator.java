/*
 * Wraps another path iterator and applies an affine transform to each segment's coordinates as
 * they are read, while stepping, completion and winding rule pass straight through.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * A path iterator which transforms the coordinates of another path iterator.
 */
public class TransformingPathIterator implements PathIterator
{
    @NotNull
    private final PathIterator pathIterator;
    @NotNull
    private final AffineTransform transform;

    /**
     * @param pathIterator the iterator providing the untransformed coordinates
     * @param transform the transformation
     */
    public TransformingPathIterator(@NotNull PathIterator pathIterator, @NotNull AffineTransform transform)
    {
        this.pathIterator = pathIterator;
        this.transform = transform;
    }

    @Override
    public int getWindingRule()
    {
        return pathIterator.getWindingRule();
    }

    @Override
    public boolean isDone()
    {
        return pathIterator.isDone();
    }

    @Override
    public void next()
    {
        pathIterator.next();
    }

    @Override
    public int currentSegment(float[] coords)
    {
        // The source fills the caller's array with untransformed values on every call, so repeated
        // calls for one segment give the same transformed result.
        final int type = pathIterator.currentSegment(coords);
        // Transforms in place, only as many points as this segment type uses, so trailing array
        // entries stay untouched.
        transform.transform(coords, 0, coords, 0, GeometryTool.getNumberOfPoints(type));
        return type;
    }

    @Override
    public int currentSegment(double[] coords)
    {
        final int type = pathIterator.currentSegment(coords);
        transform.transform(coords, 0, coords, 0, GeometryTool.getNumberOfPoints(type));
        return type;
    }
}
